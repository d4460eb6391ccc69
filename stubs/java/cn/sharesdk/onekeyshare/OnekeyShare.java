/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare, not served by a registry),
 * a plain stand-in: sharing to outside apps is an outside service, so show() hands the title, the
 * text and the link to the system's share intent (ACTION_SEND through a chooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, text, url;

    /** No single sign-on here: nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The link under the title; the system share carries one link, the one given to setUrl. */
    public void setTitleUrl(String titleUrl) {
    }

    /** A plain text share carries no image. */
    public void setImageUrl(String imageUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (text == null || text.isEmpty() ? "" : text + "\n") + url);
        context.startActivity(Intent.createChooser(send, title));
    }
}
