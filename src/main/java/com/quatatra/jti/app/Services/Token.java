/*
 * Holds the token pair posted to the server: NewToken, the token it replaced in OldToken, user and
 * role ids, and an isSent flag that every constructor and addNewToken set to false.
 */
package com.quatatra.jti.app.Services;

import com.google.gson.annotations.Expose;

public class Token {

    public int UserId;
    public int RoleTypeId = 1;

    public String NewToken;

    public String OldToken = null;

    @Expose
    public boolean isSent;

    public Token(String newToken) {
        NewToken = newToken;
        init();
    }

    public Token(String oldToken, String newToken) {
        OldToken = oldToken;
        NewToken = newToken;
        init();
    }

    private void init() {
        isSent = false;
    }

    /**
     * Two calls before a send drop the first token, as OldToken keeps only the one just replaced.
     */
    public void addNewToken(String refreshedToken) {
        OldToken = NewToken;
        NewToken = refreshedToken;
        isSent = false;
    }
}
