// Stand-in for the JAnalytics (JiGuang) analytics service: a login event with its method and result.
package cn.jiguang.analytics.android.api;

public class LoginEvent {
    private String loginMethod;
    private final boolean loginSuccess;

    public LoginEvent(String loginMethod, boolean loginSuccess) {
        this.loginMethod = loginMethod;
        this.loginSuccess = loginSuccess;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    @Override
    public String toString() {
        return "login " + loginMethod + " " + (loginSuccess ? "success" : "failure");
    }
}
