package com.torravio.common.conectivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Selectable;

/**
 * La única SessionFactory, armada desde hibernate.cfg.xml, con los metadatos de sus mapeos. Las
 * sesiones quedan ligadas al hilo.
 */
public final class HbSession {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static HbSession instance;

	private final Metadata metadata;

	private final SessionFactory sessionFactory;

	/**
	 * Reads hibernate.cfg.xml. A configuration or mapping error fails here and leaves instance
	 * null, so the next getInstance tries again.
	 */
	private HbSession() {
		this.metadata = new MetadataSources(new StandardServiceRegistryBuilder().configure().build()).buildMetadata();
		this.sessionFactory = this.metadata.buildSessionFactory();
	}

	public static synchronized HbSession getInstance() {
		if (instance == null) {
			instance = new HbSession();
		}
		return instance;
	}

	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}

	/**
	 * Nombre de la clase mapeada a la tabla, sin distinguir mayúsculas.
	 */
	public String getBeanname(String pTable) {
		// Returns the first match, or null when no mapped table has that name.
		for (final PersistentClass pc : this.metadata.getEntityBindings()) {
			if (pc.getTable().getName().equalsIgnoreCase(pTable)) {
				return pc.getClassName();
			}
		}
		return null;
	}

	public boolean isJavaProperty(Class<?> pClass, String pName) {
		return this.getJavaProperty(pClass, pName) != null;
	}

	/**
	 * Ruta de la propiedad de una columna o propiedad: pk para una clave de una columna,
	 * pk.&lt;propiedad&gt; para una columna de una clave compuesta.
	 */
	public String getJavaProperty(Class<?> pClass, String pName) {
		// Lookup order is composite key parts first, then the identifier itself, then every other
		// property, inherited ones included. A key part csucursal gives pk.csucursal.
		final PersistentClass pc = this.metadata.getEntityBinding(pClass.getName());
		final Property id = pc.getIdentifierProperty();
		String path = null;
		if (id.getValue() instanceof Component) {
			path = find(((Component) id.getValue()).getPropertyIterator(), id.getName() + ".", pName);
		}
		if (path == null) {
			// A single-column key matches on the identifier's own name or column and yields only
			// that name, for example pk.
			path = find(Collections.singleton(id).iterator(), "", pName);
		}
		return path != null ? path : find(pc.getPropertyClosureIterator(), "", pName);
	}

	/**
	 * Columnas de la clave, en el orden del mapeo.
	 */
	public List<String> getFieldsPrimaryKey(Class<?> pClass) {
		// Column names come back upper-cased.
		return columns(this.metadata.getEntityBinding(pClass.getName()).getKey().getColumnIterator());
	}

	private static String find(Iterator<?> pProperties, String pPrefix, String pName) {
		while (pProperties.hasNext()) {
			final Property property = (Property) pProperties.next();
			// Matches the property name or any of its columns, ignoring case. The first matching
			// property wins.
			boolean found = property.getName().equalsIgnoreCase(pName);
			for (final String column : columns(property.getColumnIterator())) {
				found |= column.equalsIgnoreCase(pName);
			}
			if (found) {
				return pPrefix + property.getName();
			}
		}
		return null;
	}

	private static List<String> columns(Iterator<?> pColumns) {
		final List<String> names = new ArrayList<String>();
		while (pColumns.hasNext()) {
			// Upper-cased so callers can compare names directly.
			names.add(((Selectable) pColumns.next()).getText().toUpperCase());
		}
		return names;
	}
}
