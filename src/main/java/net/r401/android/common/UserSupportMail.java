/*
 * Builds an ACTION_SENDTO intent for a support e-mail through chained setters, appending a report
 * of the device and app after the body. buildDeviceInfo fills that report from Build, the default
 * Locale and Util's package lookups. createIntent reads the fields when it is called, so the
 * setters must run before it.
 */
package net.r401.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/*
ユーザサポートメールを送信するIntent
 */
public class UserSupportMail {

    private String recipient;
    private String[] ccAddresses;
    private String[] bccAddresses;
    /**
     * setBody can replace this with null, and string concatenation in createIntent would then
     * write "null" into the text.
     */
    private String body = "";
    private String subject;
    private Context context;

    public UserSupportMail(Context context) {
        this.context = context;
    }

    private String buildDeviceInfo() {
        Locale locale = Locale.getDefault();
        // The country is lower-cased, so a default locale of ja_JP prints as "ja-jp".
        return String.format("----\n" +
                        "アプリの実行環境\n" +
                        "Device: %s %s\n" +
                        "Android: %s\n" +
                        "App: %s\n" +
                        "Locale: %s-%s\n" +
                        "Version: %s\n" +
                        "Build:%s\n" +
                        "AppSite:%s\n\n\n" +
                        "** どんなときに発生したか可能ならご記入ください。 **\n\n" +
                        "----\n" +
                        "docomo auのメールアドレスをご利用の方は迷惑メールフィルターの設定をご確認ください。\n" +
                        "フィルターで返信メールが届かないことがあります。",
                Build.MODEL,
                Build.ID,
                Build.VERSION.RELEASE,
                Util.getAppPackageName(this.context),
                locale.getLanguage(),
                locale.getCountry().toLowerCase(),
                Util.getVersionName(this.context),
                Util.getVersionCode(this.context),
                getAppName()
        );
    }

    /**
     * Picks between two fixed distribution names by the signing-certificate check; the result
     * fills the AppSite line.
     */
    private String getAppName() {
        if (Util.isOriginalSignature(this.context)) {
            return "Makimaru";
        }
        return "Amazon";
    }

    public UserSupportMail setBody(String body) {
        this.body = body;
        return this;
    }

    public Intent createIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.recipient });
        intent.putExtra(Intent.EXTRA_CC, this.ccAddresses);
        intent.putExtra(Intent.EXTRA_BCC, this.bccAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        // The body gets one newline before it and two after it ahead of the report; for example,
        // body "X" gives "\nX\n\n----\n...".
        intent.putExtra(Intent.EXTRA_TEXT, "\n" + this.body + "\n\n" + buildDeviceInfo());
        // The bare mailto: data limits ACTION_SENDTO to mail apps; the recipient travels in
        // EXTRA_EMAIL rather than in the URI.
        intent.setData(Uri.parse("mailto:"));
        return intent;
    }

    public UserSupportMail setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public UserSupportMail setRecipient(String recipient) {
        this.recipient = recipient;
        return this;
    }
}
