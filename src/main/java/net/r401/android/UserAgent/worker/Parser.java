/*
 * Holds a color preset and a local broadcaster. Building one sends status 101 through the
 * broadcaster at once and selects the WHITE preset.
 */
package net.r401.android.UserAgent.worker;

import android.content.Context;

import net.r401.android.UserAgent.model.ColorSet;
import net.r401.android.common.LocalBroadCast;

public class Parser {

    protected ColorSet colorSet;
    protected LocalBroadCast broadcast;

    protected int siteId;

    public Parser(Context context) {
        this.broadcast = new LocalBroadCast(context);
        this.broadcast.sendStatus(101);

        this.colorSet = ColorSet.WHITE;
    }
}
