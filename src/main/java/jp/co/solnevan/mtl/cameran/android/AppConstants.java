/*
 * Empty final class that declares no members.
 */
package jp.co.solnevan.mtl.cameran.android;

public final class AppConstants {
}
