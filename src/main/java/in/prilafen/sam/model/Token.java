package in.prilafen.sam.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An OTP request: sent back with the typed OTP (read and written by Gson and Jackson). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {

    private String email;
    private int token;

    public Token() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
