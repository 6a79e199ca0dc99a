/*
 * Runs one authentication round for the user named on the command line, and answers an SMS second
 * round when the server asks for one. When a round succeeds it asks for a single sign-on ticket
 * and has that ticket checked. Every step prints its CResult through print.
 */
import com.ralsarex.securer.client.CResult;
import com.ralsarex.securer.client.Client;

/**
 * 示例：应用如何使用客户端库。按conf/client.properties连接认证服务器和单点登录服务器，
 * 认证命令行给出的用户，需要时回答二次短信挑战，通过认证后为该用户生成票据并验证它。
 * 
 * 用法：ClientExample 用户名 密码 [短信验证码]
 */
public class ClientExample {

    public static void main(String[] args) {
        // The same loopback address is passed in both address positions of every call.
        String ip = "127.0.0.1";
        Client client = Client.getInstance("conf/");
        CResult result = client.doAuth(args[0], args[1], ip, 0, ip);
        print("doAuth", result);
        if (result.isAgain()) {
            if (args.length < 3) {
                System.out.println("a second (SMS) round is asked for: give its code as the third argument");
                return;
            }
            // The second round needs the server number and session returned by the first round, so
            // it can only follow a doAuth result whose again flag is set.
            result = client.doAgainChallenge(args[0], args[2], ip, 0, ip, result.getServer(), result.getSession());
            print("doAgainChallenge", result);
        }
        // A ticket is requested only when the last round, first or second, returned code 0.
        if (result.getResultCode() == 0) {
            CResult ticket = client.ssoCreate(args[0], ip, 0, ip);
            print("ssoCreate", ticket);
            print("doSSO", client.doSSO(args[0], ticket.getTicket(), ip, 0, ip));
        }
    }

    /**
     * Prints the code and message. It adds the second-round server, the third-party flag and the
     * ticket only when the result carries them.
     */
    private static void print(String call, CResult result) {
        System.out.println(call + ": " + result.getResultCode() + " " + result.getResultMsg()
                + (result.isAgain() ? " (second round on server " + result.getServer() + ")" : "")
                + (result.isThirdParty() ? " (third party)" : "")
                + (result.getTicket() == null ? "" : " (ticket " + result.getTicket() + ")"));
    }
}
