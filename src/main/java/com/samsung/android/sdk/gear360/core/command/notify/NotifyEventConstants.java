/*
 * Declares an empty class with no members.
 */
package com.samsung.android.sdk.gear360.core.command.notify;

public class NotifyEventConstants {

}
