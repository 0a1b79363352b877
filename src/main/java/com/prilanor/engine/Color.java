/*
 * Mutable RGBA color with float channels, plus helpers that copy, brighten and combine colors
 * channel by channel.
 */
package com.prilanor.engine;

public class Color
{
    /**
     * Shared static instances with public fields, so changing a field of Black or White changes it
     * for every user.
     */
    public static final Color Black = new Color(0, 0, 0, 1);                   
    public static final Color White = new Color(1, 1, 1, 1);
    public float r = 0;
    public float g = 0;
    public float b = 0;
    public float a = 0;

    public void setColor(float r, float g, float b, float a)
    {
    this.r = r;
    this.g = g;
    this.b = b;
    this.a = a;
    }
    public Color(float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
    /**
     * All four channels are zero, alpha included.
     */
    public Color()
    {
        r = 0;
        g = 0;
        b = 0;
        a = 0;
    }
     public Color(Color sourceColor)
    {
        r = sourceColor.r;
        g = sourceColor.g;
        b = sourceColor.b;
        a = sourceColor.a;
    }
    // Adds the value to every channel, clamped to 0..1
    public void addAlpha(float alpha)
    {
        a = MathHelper.Clamp(a+alpha, 0, 1);
        r = MathHelper.Clamp(r+alpha, 0, 1);
        g = MathHelper.Clamp(g+alpha, 0, 1);
        b = MathHelper.Clamp(b+alpha, 0, 1);
    }
    
    public void copyColorFrom(Color sourceColor)
    {
        this.a =  sourceColor.a;
        this.r = sourceColor.r;
        this.g = sourceColor.g;
        this.b = sourceColor.b;
    }
    
    /**
     * Keeps the smaller value of each channel; if this r is 0.8 and the source r is 0.5, r becomes
     * 0.5.
     */
    public void copyColorIfLighter(Color sourceColor)
    {
        if(this.a >  sourceColor.a)
        {
            this.a = sourceColor.a;
        }
        
        if(this.r >  sourceColor.r)
        {   
            this.r = sourceColor.r;
        }
        
        if(this.g >  sourceColor.g)
        {
            this.g = sourceColor.g;
        }
        
        if(this.b > sourceColor.b)
        {
            this.b = sourceColor.b;
        }
    }
    
    /**
     * Keeps the larger value of each channel; if this r is 0.2 and the source r is 0.5, r becomes
     * 0.5.
     */
    public void copyColorIfDarker(Color sourceColor)
    {
        if(this.a <  sourceColor.a)
        {
            this.a = sourceColor.a;
        }
        
        if(this.r < sourceColor.r)
        {   
            this.r = sourceColor.r;
        }
        
        if(this.g <  sourceColor.g)
        {
            this.g = sourceColor.g;
        }
        
        if(this.b <  sourceColor.b)
        {
            this.b = sourceColor.b;
        }
    }
    
}
