package io.almetec.android.home3d.main.eventbus;

/**
 * A plain message between screens and their menus; the receiver switches on the text.
 */
public class MessageEvent {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
