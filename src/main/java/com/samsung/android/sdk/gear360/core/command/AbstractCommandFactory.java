/*
 * Declares a package-private abstract base for command factories that adds nothing beyond the
 * CommandFactory contract.
 */
package com.samsung.android.sdk.gear360.core.command;

abstract class AbstractCommandFactory implements CommandFactory {

}
