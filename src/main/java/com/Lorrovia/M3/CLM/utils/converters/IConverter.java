package com.Lorrovia.M3.CLM.utils.converters;

/**
 * A type converter.
 */
public interface IConverter<From> {

    <To> To convert(Class<To> clazz, From object);
}
