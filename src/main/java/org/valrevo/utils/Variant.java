/*
 * Holds one value from a fixed set of types, together with a Type tag set by the constructor. Each
 * typed accessor accepts only its own tag and otherwise throws IllegalArgumentException, with no
 * numeric widening: a Variant made from an int fails in toLong. toString returns the string
 * itself, null for None, and the boxed value's text for the other types.
 */
package org.valrevo.utils;

public class Variant {

    public enum Type{
        None,
        Int,
        Long,
        Float,
        Double,
        String,
        Bool
    };

    private Type m_type;
    private Object m_value;

    public Variant(int value){
        m_type = Type.Int;
        m_value = value;
    }
    public Variant(long value){
        m_type = Type.Long;
        m_value = value;
    }
    public Variant(float value){
        m_type = Type.Float;
        m_value = value;
    }
    public Variant(double value){
        m_type = Type.Double;
        m_value = value;
    }
    public Variant(String value){
        m_type = Type.String;
        m_value = value;
    }
    public Variant(Boolean value){
        m_type = Type.Bool;
        m_value = value;
    }
    public Variant(){
        m_type = Type.None;
    }

    public int toInt(){
        if(m_type != Type.Int)
            throw new IllegalArgumentException("Invalid variant type.");
        return (int)m_value;
    }

    public float toFloat(){
        if(m_type != Type.Float)
            throw new IllegalArgumentException("Invalid variant type.");
        return (float)m_value;
    }

    public long toLong(){
        if(m_type != Type.Long)
            throw new IllegalArgumentException("Invalid variant type.");
        return (long)m_value;
    }

    public double toDouble(){
        if(m_type != Type.Double)
            throw new IllegalArgumentException("Invalid variant type.");
        return (double)m_value;
    }

    public boolean toBoolean(){
        if(m_type != Type.Bool)
            throw new IllegalArgumentException("Invalid variant type.");
        return (boolean)m_value;
    }

    /**
     * Unlike the typed accessors, it never throws on a type mismatch: a Long holding 5 returns
     * "5".
     */
    public String toString(){
        if(m_type == Type.String)
            return (String)m_value;
        else if(m_type == Type.None)
            return null;
        return m_value.toString();
    }
}
