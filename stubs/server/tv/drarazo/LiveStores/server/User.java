// Part of the replacement of the app's HTTP backend, for tests and local runs: an account.
package tv.drarazo.LiveStores.server;

public class User {
    public final int id;
    /** Phone number, or the QQ openid / WeChat unionid. */
    public final String loginId;
    public String password, name, sex = "", signature = "", phone = "", address = "", email = "", headPic = "";
    public int level = 1;
    public double faceLevel;
    /** Balance, total sent and total received (yuan). */
    public double amount, send, receive;
    /** Totals shown as BuyCount / SellCount. */
    public double buy, sell;
    /** Default privacy of the recordings: 0 public, 1 mutual followers, 2 private. */
    public int vodPrivacy;
    public int spaceId, bindSpaceId;

    public User(int id, String loginId, String password, String name) {
        this.id = id;
        this.loginId = loginId;
        this.password = password;
        this.name = name;
    }
}
