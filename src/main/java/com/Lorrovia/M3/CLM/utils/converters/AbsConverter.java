package com.Lorrovia.M3.CLM.utils.converters;

/**
 * This class holds the type source and type destination of the data that will be
 * converted.
 *
 * @param <From> The types of data where the data will come from.
 * @param <To> The type of data where the data will be converted.
 *
 */
public abstract class AbsConverter<From, To> {
    private Class<To> mClazz;

    /**
     * Creates a new converter with the specified class definition.
     *
     * @param clazz Class definition of the {@code To} object. Since an specialized definition is
     *              required.
     */
    public AbsConverter(Class<To> clazz) {
        mClazz = clazz;
    }

    /**
     * The conversion method.
     *
     * @param from The data object to convert.
     * @return The {@code To} object from the {@code From} object if success. Null otherwise.
     */
    public To convert(From from) {
        return onConvert(mClazz, from);
    }

    public abstract To onConvert(Class<To> to, From from);

}
