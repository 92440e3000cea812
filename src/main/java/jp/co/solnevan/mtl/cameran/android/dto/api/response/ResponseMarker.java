/*
 * Declares an empty package-private class with no members and no behaviour.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

class ResponseMarker {
}
