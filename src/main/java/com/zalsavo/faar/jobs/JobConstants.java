/*
 * Final class with no declared members.
 */
package com.zalsavo.faar.jobs;

public final class JobConstants {
}
