/*
 * Keeps the login state in one shared instance: fixed default credentials and error text keys,
 * plus a current user and password that callers set and read back.
 */
package app.helper;

/**
 * Process-wide singleton holding login state. currentUser and currentPassword start as empty
 * strings rather than null, so the getters return "" until a setter runs.
 */
public class LoginSettings {

    // Singleton instance
    private static LoginSettings instance = new LoginSettings();

    /**
     * The instance is created eagerly when the class loads, so this never returns null.
     */
    public static LoginSettings getInstance() {
        return instance;
    }

    private LoginSettings(){
	}


    // Default login credentials.
    public final String defaultUserName = "admin";
    public final String defaultPassword = "password";

    private String currentUser = "";
    private String currentPassword = "";
    /**
     * Field initializers run in declaration order, so defaultUserName is already set when this
     * copy is taken.
     */
    private String loginUser = defaultUserName;
    private String passwordKey = "pwd";

    public final String errorInvalidText = "text_ERROR_invalid";
    public final String errorLockedText = "text_ERROR_locked";
    public final String errorTimeoutText = "text_ERROR_timeout";


    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Stores the value as given; a null replaces the empty-string default, so the getter then
     * returns null.
     */
    public void setCurrentPassword(String pass) {
        currentPassword = pass;
    }

    public void setCurrentUser(String user) {
        currentUser = user;
    }
}
