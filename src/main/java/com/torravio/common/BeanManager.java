/*
 * Reads and writes bean properties through public getX and setX methods found by reflection. A
 * dotted name such as pk.csucursal is resolved by first reading each leading segment through its
 * getter. getOwner finds the bean that holds the last segment and lastName picks that segment. The
 * getter's return type then chooses the setter signature and the target type for convertObject,
 * and a missing getter or setter surfaces as NoSuchMethodException.
 */
package com.torravio.common;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Lee y escribe propiedades de beans por sus getters y setters; el nombre puede ser una ruta con
 * puntos, como pk.csucursal.
 */
public final class BeanManager {

	private BeanManager() {
	}

	public static Object getBeanAttributeValue(Object pBean, String pName) throws Exception {
		final Object owner = getOwner(pBean, pName);
		return getBeanGetterMethod(owner, lastName(pName)).invoke(owner);
	}

	/**
	 * Escribe la propiedad, convirtiendo el valor al tipo de la propiedad.
	 */
	public static void setBeanAttributeValue(Object pBean, String pName, Object pValue) throws Exception {
		final Object owner = getOwner(pBean, pName);
		final String name = lastName(pName);
		// The setter is looked up with the getter's return type, so a property can only be written
		// when it has both methods with matching types.
		final Class<?> type = getBeanGetterMethod(owner, name).getReturnType();
		owner.getClass().getMethod("set" + capitalize(name), type).invoke(owner, convertObject(pValue, type));
	}

	/**
	 * Como setBeanAttributeValue; pRequired dice si una propiedad que no existe es un error.
	 */
	public static void setBeanAttributeValue(Object pBean, String pName, Object pValue, boolean pRequired)
			throws Exception {
		try {
			setBeanAttributeValue(pBean, pName, pValue);
		} catch (final NoSuchMethodException ex) {
			// Only a missing getter or setter, on any segment of the path, is forgiven; conversion
			// errors and errors thrown by the setter still propagate.
			if (pRequired) {
				throw ex;
			}
		}
	}

	public static Method getBeanGetterMethod(Object pBean, String pName) throws Exception {
		return pBean.getClass().getMethod("get" + capitalize(pName));
	}

	public static Object convertObject(Object pValue, Class<?> pType) {
		// Null and values already of the target type come back unchanged; the trimmed text only
		// feeds the numeric and date parsers, so a String target keeps its spaces.
		if (pValue == null || pType.isInstance(pValue)) {
			return pValue;
		}
		final String text = pValue.toString().trim();
		if (pType == String.class) {
			return pValue.toString();
		} else if (pType == Integer.class) {
			// Going through BigDecimal accepts decimal text and truncates it: "12.7" gives 12.
			return new BigDecimal(text).intValue();
		} else if (pType == Long.class) {
			return new BigDecimal(text).longValue();
		} else if (pType == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (pType == Timestamp.class) {
			return pValue instanceof java.util.Date ? new Timestamp(((java.util.Date) pValue).getTime())
					: Timestamp.valueOf(text);
		} else if (pType == Date.class) {
			return pValue instanceof java.util.Date ? new Date(((java.util.Date) pValue).getTime()) : Date.valueOf(text);
		}
		// Any other target, including primitive classes such as int.class, gets the value
		// unchanged.
		return pValue;
	}

	private static Object getOwner(Object pBean, String pName) throws Exception {
		final int dot = pName.lastIndexOf('.');
		// For "pk.csucursal" the dot is at index 2, so the owner is the value of "pk"; with no dot
		// the bean itself owns the property.
		return dot < 0 ? pBean : getBeanAttributeValue(pBean, pName.substring(0, dot));
	}

	private static String lastName(String pName) {
		return pName.substring(pName.lastIndexOf('.') + 1);
	}

	private static String capitalize(String pName) {
		return Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
	}
}
