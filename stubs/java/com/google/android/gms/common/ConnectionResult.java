// Stand-in for Google Play services (not served here): the result of a failed connection.
package com.google.android.gms.common;

/**
 * Empty, unlike Play services' ConnectionResult, which carries an error code.
 */
public class ConnectionResult {
}
