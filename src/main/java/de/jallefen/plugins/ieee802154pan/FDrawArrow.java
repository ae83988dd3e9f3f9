/*
 * Draws a line with a filled circle of diameter 20 centered on its start point. It also steps a
 * point around a circle about (x0, y0) whose radius is the length stored by setDraw, in 32 steps
 * of 11.25 degrees.
 */
package de.jallefen.plugins.ieee802154pan;

import org.eclipse.swt.graphics.GC;

/**
 * A class which is used to draw an arrow for the network overview tab 
 */
public class FDrawArrow {
	protected int x0, y0, x1, y1, nx, ny;

	protected float slope;
	protected boolean noslope = false;

	protected int diameter = 20;
	protected int radius = diameter / 2;

	protected int miX = 0;
	protected int miY = 0;
	protected double mlength = 0;


	
	public FDrawArrow() {
	}

	public void draw(GC g, int x0, int y0, int x1, int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		// arrow draw
		g.drawLine(x0, y0, x1, y1);
		g.fillOval(x0 - radius, y0 - radius, diameter, diameter);
	}

	/**
	 * Starts from the point kept by the last setDraw or four-argument draw.
	 */
	public void draw(GC g,int x1,int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		// arrow draw
		g.drawLine(x0, y0, x1, y1);
		g.fillOval(x0 - radius, y0 - radius, diameter, diameter);
	}
	
	public void setDraw(int x0, int y0, int x1, int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		// Cached so that nextX and nextY use this length until the next setDraw.
		mlength = length();
	}
	
	public double length(){
		return Math.sqrt( (Math.abs(x1-x0) * Math.abs(x1-x0)) + (Math.abs(y1-y0) * Math.abs(y1-y0)) );
	}
	
	/**
	 * The counter runs 1 to 31 and then 0, so the eighth call gives angle pi/2 and x equals x0.
	 * The X and Y counters are separate, so calling each once per step keeps them at the same
	 * angle.
	 */
	public int nextX(){
		miX++;
		miX = miX % 32;
		return (int)(mlength * Math.cos(miX * Math.PI / 16) + x0);
	}
	
	public int nextY(){
		miY++;
		miY = miY % 32;
		return (int)((mlength) * Math.sin(miY * Math.PI / 16) + y0);
	}
}
