package com.zalsavo.faar.service.common;

/**
 * Created where arguments are checked; the checks are in {@link ServiceConfig#requireNonNull}.
 */
public final class ArgumentChecker {
}
