package com.obvino.common;

/**
 * Point transformation (scale, rotation, translation); the one of draw2d under this package's name.
 */
public class Transform extends org.eclipse.draw2d.geometry.Transform {
}
