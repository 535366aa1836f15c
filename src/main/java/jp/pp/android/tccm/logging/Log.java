/*
 * Routes every SDK log line to one SLF4J logger named ProfilePassport, at debug level for d and
 * error level for e; whether a line appears depends on the SLF4J binding and its level settings.
 */
package jp.pp.android.tccm.logging;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SDK内のログ出力.
 */
public final class Log {

    private static final Logger LOG = LoggerFactory.getLogger("ProfilePassport");

    private Log() {
    }

    public static void d(final String msg) {
        LOG.debug(msg);
    }

    public static void d(final String msg, final Throwable t) {
        LOG.debug(msg, t);
    }

    /**
     * タグ、メッセージ、付加情報付きのデバッグログ.
     */
    public static void d(final String tag, final String msg, final String extra, final Context context) {
        // SLF4J fills the {} placeholders only when debug is enabled, so the message is not built
        // otherwise.
        LOG.debug("{}: {} {}", tag, msg, extra);
    }

    public static void e(final String msg) {
        LOG.error(msg);
    }

    public static void e(final String msg, final Throwable t) {
        LOG.error(msg, t);
    }

    /**
     * タグ、メッセージ、アプリ情報、例外付きのエラーログ.
     */
    public static void e(final String tag, final String msg, final String info, final Throwable t,
            final Context context) {
        // A null info is left out instead of printed as "null", and the throwable goes to SLF4J as
        // the exception argument so its stack trace is logged.
        LOG.error(tag + ": " + msg + (info == null ? "" : " " + info), t);
    }
}
