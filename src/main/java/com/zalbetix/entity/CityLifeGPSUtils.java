/*
 * Subclass of GpsUtils that adds nothing, so it behaves exactly like GpsUtils.
 */
package com.zalbetix.entity;

import com.utils.GpsUtils;

public class CityLifeGPSUtils extends GpsUtils{

}
