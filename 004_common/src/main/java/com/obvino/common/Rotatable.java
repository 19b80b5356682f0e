/*
 * Lets an element accept a rotation angle through setRotation.
 */
package com.obvino.common;

public interface Rotatable {
	void setRotation(double rotationalAngle);
}
