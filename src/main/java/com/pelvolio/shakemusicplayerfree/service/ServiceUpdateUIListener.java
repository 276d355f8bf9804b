/*
 * Declares one update callback that takes two double values and two float positions.
 */
package com.pelvolio.shakemusicplayerfree.service;

public interface ServiceUpdateUIListener {
	public void update(double x, double y, float pos_x, float pos_y);
}
