/* Stand-in for AMap's GeocodeResult (AMap search SDK is not served); address to point is never asked for. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
