/*
 * Declares the three outcomes a login can report: an error with its code, a success, and a logout.
 */
package events;

/**
 * Results of a web UI login, reported by WebUILogin.
 */
public interface LoginCallback {
    public void onLoginError(String errorCode, String message);
    public void onLoginSuccess(String username, String password);
    public void onLogout();
}
