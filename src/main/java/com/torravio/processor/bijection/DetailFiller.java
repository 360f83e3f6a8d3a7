/*
 * Copies values between a Detail's header fields and an object's own non-static fields by
 * reflection: fromDetail reads matching fields into the object, converted to each field's type,
 * and toDetail writes every field back under its upper-cased name.
 */
package com.torravio.processor.bijection;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Pasa los campos del detalle a los atributos que declara la clase de un comando, por nombre sin
 * distinguir mayúsculas, y de vuelta.
 */
public final class DetailFiller {

	private DetailFiller() {
	}

	public static void fromDetail(Detail pDetail, Object pCommand) throws Exception {
		for (final Field attribute : attributes(pCommand)) {
			// Only the Detail's header fields are searched, not its tables; attributes with no
			// matching field keep their values.
			final com.torravio.dto.management.Field field = pDetail.findFieldByName(attribute.getName());
			if (field != null) {
				// A null value going into a primitive attribute makes Field.set throw.
				attribute.set(pCommand, BeanManager.convertObject(field.getValue(), attribute.getType()));
			}
		}
	}

	public static Detail toDetail(Detail pDetail, Object pCommand) throws Exception {
		for (final Field attribute : attributes(pCommand)) {
			// Attribute csucursal becomes field CSUCURSAL, created if missing; a null attribute
			// writes null.
			pDetail.findFieldByNameCreate(attribute.getName().toUpperCase()).setValue(attribute.get(pCommand));
		}
		return pDetail;
	}

	private static List<Field> attributes(Object pCommand) {
		final List<Field> attributes = new ArrayList<Field>();
		// getDeclaredFields covers only the object's own class, not inherited attributes.
		for (final Field attribute : pCommand.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(attribute.getModifiers())) {
				attribute.setAccessible(true);
				attributes.add(attribute);
			}
		}
		return attributes;
	}
}
