package com.torravio.common;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.AbstractExpire;
import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Operaciones de persistencia sobre la sesión del hilo actual.
 */
public final class Helper {

	private Helper() {
	}

	/**
	 * This is the session the factory binds to the current thread.
	 */
	public static Session getSession() {
		return HbSession.getInstance().getSessionFactory().getCurrentSession();
	}

	public static void save(Object pBean) {
		getSession().save(pBean);
	}

	/**
	 * Un bean AbstractExpire sin FDESDE toma la hora de la base de datos.
	 */
	public static void save(String pEntityName, Object pBean) {
		// Only a null FDESDE is filled. A value already set is kept.
		if (pBean instanceof AbstractExpire && ((AbstractExpire) pBean).getFdesde() == null) {
			((AbstractExpire) pBean).setFdesde(ApplicationDates.getDBTimestamp());
		}
		getSession().save(pEntityName, pBean);
	}

	public static void update(String pEntityName, Object pBean) throws Exception {
		final Session session = getSession();
		// Without this, updating a detached bean while another instance with the same key is in
		// the session raises NonUniqueObjectException.
		evictCopy(session, pEntityName, pBean);
		session.update(pEntityName, pBean);
	}

	/**
	 * Termina el registro: si su clave tiene FHASTA queda como historia con FHASTA en la hora de la
	 * base de datos; si no, se borra.
	 */
	public static void expire(TransportBean pBean) throws Exception {
		final Session session = getSession();
		final String entityName = pBean.getClass().getName();
		evictCopy(session, entityName, pBean);
		session.delete(entityName, pBean);
		// The bean needs a getPk. Without it this throws NoSuchMethodException after the delete is
		// already queued.
		final Object pk = BeanManager.getBeanAttributeValue(pBean, "pk");
		if (pk instanceof ManejaHistory) {
			// The flush runs the delete with the old FHASTA before the key is changed. The same
			// object is then saved again as a new row whose FHASTA is the database time.
			session.flush();
			BeanManager.setBeanAttributeValue(pk, KnownCommonFields.FHASTA.getFieldName(),
					ApplicationDates.getDBTimestamp());
			session.save(entityName, pBean);
		}
	}

	public static Object getBean(Class<?> pClass, Serializable pKey) {
		return getSession().get(pClass, pKey);
	}

	/**
	 * Completa la compañía de la clave del bean con la del pedido, si la clave la tiene y está vacía.
	 */
	public static void completeCompany(TransportBean pBean) throws Exception {
		final String property = "pk." + KnownCommonFields.CPERSONA_COMPANIA.getFieldName();
		try {
			// A company already set is left as is. If it is null and no detail is set on this
			// thread, getDetail() returns null and this throws NullPointerException.
			if (BeanManager.getBeanAttributeValue(pBean, property) == null) {
				BeanManager.setBeanAttributeValue(pBean, property, RequestData.getDetail().getCompany());
			}
		} catch (final NoSuchMethodException ex) {
			// La clave no tiene compañía.
		}
	}

	/**
	 * Saca de la sesión otra instancia del mismo registro, para que pBean tome su lugar.
	 */
	private static void evictCopy(Session pSession, String pEntityName, Object pBean) throws Exception {
		// Loading by key may query the database when the record is not already in the session.
		final Object loaded = pSession.get(pEntityName, (Serializable) BeanManager.getBeanAttributeValue(pBean, "pk"));
		// The identity check keeps pBean when it is already the managed instance.
		if (loaded != null && loaded != pBean) {
			pSession.evict(loaded);
		}
	}
}
