/*
 * Applies one incoming record to its persistent bean through the Hibernate session. The
 * constructor builds the primary key from the record's fields, looks the bean up, checks the
 * record's versioncontrol tag against whether the bean exists, and copies the field values onto
 * it. saveOrUpdate then inserts a new bean or updates or expires an existing one, fills audit
 * columns and the companion id table, and writes change-history rows when the bean already
 * existed. Both stages rely on objectpk, tbean, beanExists and pkFields, which the constructor
 * sets, so it must finish before saveOrUpdate runs. A versioncontrol value of -1 in the record
 * asks for expiry instead of modification.
 */
package com.torravio.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.KnownCommonTables;
import com.torravio.common.NoChangingLog;
import com.torravio.common.RequestData;
import com.torravio.common.TransportBean;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.AbstractExpire;
import com.torravio.common.hb.AbstractId;
import com.torravio.common.hb.ManejaHistory;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.hb.persistence.safe.Tchangeshistory;
import com.torravio.hb.persistence.safe.TchangeshistoryKey;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceRecord {

    private static final Logger log = LoggerFactory.getLogger(MaintenanceRecord.class);

    /**
     * Shared mapping lookup used to translate column names into the bean's Java property names and
     * to list key columns.
     */
    private static final HbSession HBSESSION = HbSession.getInstance();

    /**
     * SimpleDateFormat is not thread-safe and auditField is synchronized only per instance, so
     * each thread keeps its own formatter.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT_YYYYMM = ThreadLocal
            .withInitial(() -> new SimpleDateFormat("yyyyMM"));

    /**
     * Prefix for addressing key attributes inside the bean's pk object, as "pk." plus the
     * lowercase column name.
     */
    private static final String PK = "pk.";

    /**
     * A record whose versioncontrol value equals this string is expired rather than modified; see
     * isExpire.
     */
    public static final String EXPIRE_VALUE = "-1";

    /**
     * Per-thread counter supplying the sequence part of each change-history key; getNewIndex
     * counts it up by one per call.
     */
    private static final ThreadLocal<Integer> INDEX = new ThreadLocal<Integer>();

    /**
     * Session taken when the instance is built; used for the bean lookup, eviction, and saving the
     * id-table bean.
     */
    private final Session session = Helper.getSession();

    private final Record record;

    private final Class<TransportBean> beanClass;

    private final String tablename;

    /**
     * Key object filled by fillPrimaryKey and used by findTransportBean to look the bean up.
     */
    private final Serializable objectpk;

    /**
     * The stored bean when the lookup found one, otherwise the fresh blank instance to be
     * inserted.
     */
    private final TransportBean tbean;

    /**
     * Record fields recognised as key columns; auditFields appends them so key values also appear
     * in the change history.
     */
    private final List<Field> pkFields = new ArrayList<Field>();

    /**
     * True when the lookup returned a stored bean, which decides update versus save and whether
     * history is written.
     */
    private final boolean beanExists;

    /**
     * Beans implementing NoChangingLog skip the change-history rows.
     */
    private final boolean doLog;

    /**
     * Whether the bean maps a versioncontrol property; drives the tag checks, the choice of old or
     * new key values, and the version reported back.
     */
    private final boolean hasVersionControl;

    private final boolean debug;

    @SuppressWarnings("unchecked")
    public MaintenanceRecord(final String pTablename, final Record pRecord,
            final Class<TransportBean> pBeanClass,
            final boolean pInsert,
            final boolean debug
    ) throws Exception {
        this.record = pRecord;
        this.beanClass = pBeanClass;
        this.tablename = pTablename;
        this.doLog = !NoChangingLog.class.isAssignableFrom(this.beanClass);
        this.hasVersionControl = MaintenanceRecord.HBSESSION.isJavaProperty(this.beanClass, KnownCommonFields.VERSIONCONTROL.getFieldName());
        this.debug = debug;

        // The fresh instance supplies the empty pk object to fill and is also the bean inserted
        // when nothing is stored.
        final TransportBean tnewbean = (TransportBean) this.beanClass.newInstance().createInstance();

        this.objectpk = this.fillPrimaryKey(tnewbean);
        if (MaintenanceRecord.log.isDebugEnabled()) {
            MaintenanceRecord.log.debug("PK con datos: " + this.objectpk);
        }

        this.tbean = this.findTransportBean(tnewbean);
        // Identity comparison works because findTransportBean hands back this exact instance only
        // when session.get found nothing.
        this.beanExists = this.tbean != tnewbean;

        if (MaintenanceRecord.log.isDebugEnabled()) {
            MaintenanceRecord.log.debug("Bean de trabajo "
                + (this.beanClass != null ? this.beanClass.getName()
                        : "no existe")
                + "   "
                + this.tbean
                + " PK="
                + this.objectpk);
        }

        // Clearing the loaded version before changeData means the version persisted is the one the
        // record carries; for an expiry the stored version is left as it was.
        if (this.hasVersionControl && !this.isExpire()) {
            BeanManager.setBeanAttributeValue(this.tbean,
                    KnownCommonFields.VERSIONCONTROL.getFieldName(), null);
        }

        // For an expiry only the key lookup is done here: no tag checks and no field copying, and
        // update later calls Helper.expire on the stored bean.
        if (!this.isExpire()) {
            this.prepareTransportBean();

            this.checkTransaction(pInsert);

            this.changeData(this.beanClass, this.tbean);
        }
    }

    /**
     * When the caller asked for insert and a stored bean already exists, this is allowed only if
     * the bean's FDESDE falls on the same calendar day as the database time; a bean dated the day
     * before throws GEN056. If FDESDE cannot be read, the database time stands in for it, so the
     * check passes.
     */
    private void checkTransaction(final boolean pInsert) throws Exception {
        if (pInsert && this.beanExists) {
            Timestamp fdesde;
            try {
                fdesde = (Timestamp) BeanManager.getBeanAttributeValue(this.tbean,
                        KnownCommonFields.FDESDE.getFieldName());
            } catch (final Exception ex) {
                MaintenanceRecord.log.debug("No se pudo obtener el FDESDE", ex);
                fdesde = ApplicationDates.getDBTimestamp();
            }
            if (!this.sameDay(fdesde, ApplicationDates.getDBTimestamp())) {
                throw new TorravioException("GEN056", "MANTENIMIENTO NO PERMITIDO EN ESTA TRANSACCION.",
                        new Object[0]);
            }
        }
    }

    /**
     * Writes one change-history row for a field, keyed by message id, table, real field name, the
     * yyyyMM month of pDate and the next per-thread index, carrying the request details and the
     * new and old values cut to 249 characters.
     */
    private synchronized void auditField(final Detail pDetail, final Date pDate, final Field pField)
            throws Exception {
        if (this.verifyAuditFields(pDetail, pField)) {
            return;
        }

        final TchangeshistoryKey k = new TchangeshistoryKey(pDetail.getMessageId(), this.tablename,
                pField.getRealName(), MaintenanceRecord.SIMPLE_DATE_FORMAT_YYYYMM.get().format(pDate),
                this.getNewIndex());

        final String value = this.getAuditValue(pField);

        final Tchangeshistory ch = new Tchangeshistory(k, pDetail.getUser(),
                pDetail.getTerminal(), pDetail.getSubsystem(), pDetail.getTransaction(),
                pDetail.getVersion(), pDetail.getCompany(), pDetail.getOriginOffice(),
                pDetail.getOriginBranch(), pDate);

        ch.setNuevovalor(value);

        // A field with no old value leaves valoranterior unset, which is how new values show in
        // the history.
        if (pField.getOldValue() != null) {
            String oldvalue = "" + pField.getOldValue();
            if (oldvalue.length() > 250) {
                oldvalue = oldvalue.substring(0, 249);
            }
            ch.setValoranterior(oldvalue);
        }
        try {
            Helper.save(ch);
        } catch (final NonUniqueObjectException ex) {
            // On a key clash with an object already in the session, the sequence is raised by 10
            // and the save is tried once more; a second clash propagates.
            ch.getPk().setSecuencia(ch.getPk().getSecuencia() + 10);
            Helper.save(ch);
        }

    }

    /**
     * True means skip the field. Rows also need a detail and a message id, since the key is built
     * from them. A qualified name counts as foreign when it lacks this table name followed by a
     * dot, e.g. for table A the field A.X is kept and B.X skipped; unqualified names pass.
     */
    private boolean verifyAuditFields(final Detail pDetail, final Field pField) {
        // Saltar TFORMATOXML, campos de fecha hasta y campos de otras tablas.
        final String real = pField.getRealName();
        return this.tablename.equalsIgnoreCase(KnownCommonTables.TFORMATOXML.name())
                || pField.getName().contains(KnownCommonFields.FHASTA.name())
                || pDetail == null
                || pDetail.getMessageId() == null
                || (real.indexOf('.') > 0 && real.toUpperCase().indexOf(
                        this.tablename.toUpperCase() + ".") < 0);
    }

    /**
     * Only existing beans with logging on are audited: the record's changed fields plus the key
     * fields, all stamped with one database date. The key fields are appended to the list returned
     * by getChangedFields.
     */
    private void auditFields() throws Exception {
        if (this.beanExists && this.doLog) {
            final List<Field> chFields = this.record.getChangedFields();
            chFields.addAll(this.pkFields);
            final Date realDate = ApplicationDates.getDBDate();

            for (final Field field : chFields) {
                this.auditField(RequestData.getDetail(), realDate, field);
            }
        }
    }

    /**
     * Copies record fields onto the given bean, skipping fields that list more than one
     * dependency; manageIdTables reuses it for the id-table bean with that bean's class.
     */
    private void changeData(final Class<?> pBeanClass, final TransportBean pBean)
            throws Exception {
        for (final Field obj : this.record.getFields()) {
            if ((obj.getDependencies() == null) || (obj.getDependencies().size() <= 1)) {
                if (MaintenanceRecord.log.isDebugEnabled()) {
                    MaintenanceRecord.log.debug("Cambiando: " + obj.getName());
                }
                if (this.changeField(pBeanClass, pBean, obj)) {
                    break;
                }
            }
        }
    }

    /**
     * Strips any table prefix from the real name (A.COL becomes COL), maps the column to the
     * bean's Java property and sets it; columns the mapping does not know are ignored. A message
     * number already on the bean is kept, so only an empty one is filled from the record.
     */
    private boolean changeField(final Class<?> pBeanClass, final TransportBean pBean,
            final Field obj) throws Exception {
        String fieldname = obj.getRealName();
        final Object value = obj.getValue();

        if (this.checkIdTable(fieldname)) {
            return false;
        }

        fieldname = fieldname.substring(fieldname.indexOf('.') + 1);
        if (MaintenanceRecord.HBSESSION.isJavaProperty(pBeanClass, fieldname)) {
            fieldname = MaintenanceRecord.HBSESSION.getJavaProperty(pBeanClass, fieldname);
            if (KnownCommonFields.NUMEROMENSAJE.getFieldName().equals(fieldname)) {
                final Object val = BeanManager.getBeanAttributeValue(pBean, fieldname);
                if (val == null) {
                    BeanManager.setBeanAttributeValue(pBean, fieldname, value);
                }
            } else {
                BeanManager.setBeanAttributeValue(pBean, fieldname, value);
            }
        }

        return false;
    }

    /**
     * True means the field belongs to another table: a qualified name whose prefix is neither this
     * table nor this table plus "id", compared without case. Unqualified names, and names starting
     * with a dot, return false.
     */
    private boolean checkIdTable(final String fieldname) {
        if (fieldname.indexOf('.') > 0) {
            final String tableName = fieldname.substring(0, fieldname.indexOf('.'));
            if (this.tablename.compareToIgnoreCase(tableName) != 0
                    && !(this.tablename + "id").equalsIgnoreCase(tableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a property on any object, leaving a non-null value alone unless pOverride. Returns true
     * whenever the property could be read, even if nothing changed, and false when access throws;
     * fillPrimaryKey uses this to tell whether the key object has the property.
     */
    private boolean changeProperty(final Object pBean, final String pProperty, final Object pValue,
            final boolean pOverride) {
        try {
            final Object val = BeanManager.getBeanAttributeValue(pBean, pProperty);
            if (!pOverride && val != null) {
                return true;
            }
            BeanManager.setBeanAttributeValue(pBean, pProperty, pValue);
            return true;
        } catch (final Exception ex) {
            MaintenanceRecord.log.debug("Errores al cambiar una propiedad de un bean", ex);
            return false;
        }

    }

    /**
     * Takes a column name, maps it to the bean's Java property and sets it, leaving a non-null
     * value unless pOverride; unknown columns do nothing and access errors propagate.
     */
    private void changeValue(final TransportBean pBean, final String pProperty, final Object pValue,
            final boolean pOverride) throws Exception {
        if (MaintenanceRecord.HBSESSION.isJavaProperty(this.beanClass, pProperty)) {
            final String property = MaintenanceRecord.HBSESSION.getJavaProperty(this.beanClass,
                    pProperty);

            final Object val = BeanManager.getBeanAttributeValue(pBean, property);
            if (!pOverride && val != null) {
                return;
            }

            BeanManager.setBeanAttributeValue(pBean, property, pValue);
        }
    }

    /**
     * Builds the key used for the lookup. With one key column the matching record field, bare or
     * table-qualified, is converted to the return type of the pk getter, and a null NUMEROMENSAJE
     * value is first taken from the request message id. With several columns each is set on the pk
     * object, then company and message number are filled from the request where still null.
     */
    private Serializable fillPrimaryKey(final TransportBean transportBean) {

        Serializable pk;
        try {
            pk = (Serializable) BeanManager.getBeanAttributeValue(transportBean, "pk");
        } catch (final Exception ex) {
            throw new RuntimeException("Error al obtener clave principal de bean", ex);
        }
        // Holds the composite column being set, for the error message; it stays null for a
        // single-column key.
        String name = null;

        try {
            final List<String> lprimarykey = MaintenanceRecord.HBSESSION.getFieldsPrimaryKey(this.beanClass);
            if (lprimarykey.size() == 1) {
                // f is dereferenced without a null check; a missing key field throws, and the
                // catch below rethrows it.
                Field f = this.record.findFieldByName(lprimarykey.get(0));
                if (f == null) {
                    f = this.record.findFieldByName(this.tablename + "." + lprimarykey.get(0));
                }
                if ((f.getValue() == null) && (KnownCommonFields.NUMEROMENSAJE.name().equals(lprimarykey.get(0)))) {
                    f.setValue(RequestData.getDetail().getMessageId());
                }
                // Marking the field as key and adding it to pkFields makes its value part of the
                // audit trail.
                f.setPk("1");
                this.pkFields.add(f);

                final Method getterPk = BeanManager.getBeanGetterMethod(transportBean, "pk");

                pk = (Serializable) BeanManager.convertObject(f.getValue(),
                        getterPk.getReturnType());

            } else {
                for (final String obj : lprimarykey) {
                    name = obj.toLowerCase();

                    this.fillPrimaryKeyField(name, pk);
                }

                // Whenever the key has a company property, the record gets a key field carrying
                // the request's company as both new and old value, even when the key already held
                // one.
                if (this.changeProperty(pk, KnownCommonFields.CPERSONA_COMPANIA.getFieldName(),
                        RequestData.getDetail().getCompany(), false)) {
                    final Field f = this.record.findFieldByNameCreate(KnownCommonFields.CPERSONA_COMPANIA.getFieldName()
                            .toUpperCase());

                    f.setPk("1");
                    f.setValue(RequestData.getDetail().getCompany());
                    f.setOldValue(RequestData.getDetail().getCompany());
                }

                // Same for the message number: a key that has this property always gets a matching
                // key field in the record.
                if (this.changeProperty(pk, KnownCommonFields.NUMEROMENSAJE.getFieldName(),
                        RequestData.getDetail().getMessageId(), false)) {
                    final Field f = this.record.findFieldByNameCreate(KnownCommonFields.NUMEROMENSAJE.name());

                    f.setPk("1");
                    f.setValue(RequestData.getDetail().getMessageId());
                    f.setOldValue(RequestData.getDetail().getMessageId());
                }
            }
        } catch (final Exception ex) {
            throw new RuntimeException("Error al setear el campo " + name
                + " en la clave primaria", ex);
        }
        return pk;
    }

    /**
     * Sets one column of a composite key from the record. A missing record field leaves the column
     * untouched, and an old value of empty string counts as no old value.
     */
    private void fillPrimaryKeyField(final String name, final Object pObjectpk)
            throws Exception {
        Field f = this.record.findFieldByName(name);
        if (f == null) {
            f = this.record.findFieldByName(this.tablename + "." + name);
        }
        if (f != null) {
            f.setPk("1");
            boolean nullValue = false;
            if (f.getOldValue() instanceof String) {
                final String data = (String) f.getOldValue();
                if (data.compareTo("") == 0) {
                    nullValue = true;
                }
            }
            this.pkFields.add(f);

            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Cambiando valor '"
                    + f.getOldValue()
                    + "'=>'"
                    + f.getValue()
                    + "' para el campo "
                    + f.getName());
            }
            // The old value locates the stored row only when versioning is on; e.g. old 5, new 7
            // on a versioned bean gives a key with 5, while without versioning the key uses 7.
            if ((f.getOldValue() == null) || nullValue || !this.hasVersionControl) {
                // si no es modificacion o es nulo se usa el valor del campo
                BeanManager.setBeanAttributeValue(pObjectpk, name, f.getValue(), false);
            } else {

                // si es modificacion se usa el oldvalue
                BeanManager.setBeanAttributeValue(pObjectpk, name, f.getOldValue(),
                        false);
            }
        }
    }

    /**
     * If the bean maps FHASTA and the key leaves it null, the key gets the default expiry
     * timestamp so the lookup targets the current row; the key object is evicted first if the
     * session holds it. Returns the stored bean or, when there is none, tnewbean itself.
     */
    private TransportBean findTransportBean(final TransportBean tnewbean) throws Exception {
        if (MaintenanceRecord.HBSESSION.isJavaProperty(this.beanClass, KnownCommonFields.FHASTA
                .getFieldName())
            && BeanManager.getBeanAttributeValue(this.objectpk,
                    KnownCommonFields.FHASTA.getFieldName()) == null) {
            if (this.session.contains(this.objectpk)) {
                this.session.evict(this.objectpk);
            }
            BeanManager.setBeanAttributeValue(this.objectpk,
                    KnownCommonFields.FHASTA.getFieldName(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        }
        final TransportBean tdbbean = (TransportBean) this.session.get(this.beanClass,
                this.objectpk);

        return tdbbean == null ? tnewbean : tdbbean;
    }

    /**
     * Checks the record's versioncontrol tag against the lookup result: an existing versioned bean
     * needs the tag (FIT069), while an existing unversioned bean or a new bean must not carry one
     * (FIT070). With debug on, messages add the bean, record number and key.
     */
    private void prepareTransportBean() {

        final Field fVersionControl = this.record.findFieldByName(KnownCommonFields.VERSIONCONTROL.getFieldName());
        final boolean recordHasVersionControl = fVersionControl != null && fVersionControl.getValue() != null;

        if (this.beanExists) {
            if (this.hasVersionControl) {
                if (!recordHasVersionControl) {
                    final StringBuilder message = new StringBuilder("INGRESO DE REGISTROS DUPLICADOS");
                    if (this.debug) {
                        message.append(" DETECTADO EN BEAN '")
                                .append(this.tbean.getClass().getSimpleName())
                                .append("', REGISTRO #")
                                .append(String.valueOf(this.record.getNumber()))
                                .append(", CLAVE PRINCIPAL: ")
                                .append(String.valueOf(this.objectpk));
                    }
                    throw new TorravioException("FIT069", message.toString());
                }
            } else {
                if (recordHasVersionControl) {
                    final StringBuilder message = new StringBuilder("INGRESO INCONSISTENTE DE DATOS");
                    if (this.debug) {
                        message.append(". BEAN '")
                                .append(this.tbean.getClass().getSimpleName())
                                .append("' NO TIENE UN CAMPO VERSIONCONTROL Y EL REGISTRO #")
                                .append(String.valueOf(this.record.getNumber()))
                                .append(" TIENE UN TAG VERSIONCONTROL.");
                    }
                    throw new TorravioException("FIT070", message.toString());
                }
            }
        } else {
            if (recordHasVersionControl) {
                final StringBuilder message = new StringBuilder("INGRESO INCONSISTENTE DE DATOS");
                if (this.debug) {
                    message.append(". SE ESTÁ INTENTANDO INGRESAR UN REGISTRO NUEVO USANDO EL BEAN '")
                            .append(this.tbean.getClass().getSimpleName())
                            .append("'; SIN EMBARGO EL REGISTRO ")
                            .append(String.valueOf(this.record.getNumber()))
                            .append(" INCLUYE UN TAG VERSIONCONTROL.");
                }
                throw new TorravioException("FIT070", message.toString());
            }
        }

    }

    /**
     * A null value becomes the text "null"; longer values keep their first 249 characters.
     */
    private String getAuditValue(final Field pField) throws Exception {
        String value = "" + pField.getValue();
        if (value.length() > 250) {
            value = value.substring(0, 249);
        }
        return value;
    }

    /**
     * Returns 1 on the first call in a thread, then 2, 3 and so on.
     */
    private Integer getNewIndex() throws Exception {
        Integer integer = MaintenanceRecord.INDEX.get();

        if (integer == null) {
            integer = 0;
        }

        integer = integer + 1;

        MaintenanceRecord.INDEX.set(integer);

        return integer;
    }

    /**
     * For AbstractId beans, loads or creates the companion bean whose class name is the bean's
     * class name plus "id", copying key values from the bean's pk.<column> properties. A failed
     * lookup is logged and treated as not found, leading to a save. The record's fields are copied
     * on through changeData, which accepts the table-plus-id prefix, and company is completed
     * before saving or updating.
     */
    private void manageIdTables(final TransportBean pBean) throws Exception {

        if (!(pBean instanceof AbstractId)) {
            return;
        }

        // La clave primaria de la clase es "pk"
        // 1 la clave es simple
        // n la clave es compuesta
        Helper.completeCompany(pBean);

        // Class.forName throws when no such companion class exists, which ends the save or update.
        final Class<?> idClass = Class.forName(pBean.getClass().getName() + "id");
        final TransportBean tb = (TransportBean) idClass.newInstance();
        final Object id = tb.createInstance();

        final List<String> l = MaintenanceRecord.HBSESSION.getFieldsPrimaryKey(idClass);
        if (MaintenanceRecord.log.isDebugEnabled()) {
            MaintenanceRecord.log.debug("Campos de Clave Primaria " + l);
        }

        if (l.size() == 1) {
            final Object value = BeanManager.getBeanAttributeValue(pBean, MaintenanceRecord.PK + l.get(0).toLowerCase());
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Valor de la Clave primaria simple: " + value);
            }
            BeanManager.setBeanAttributeValue(id, "pk", value);
        } else {
            for (final String pkField : l) {
                final Object value = BeanManager.getBeanAttributeValue(pBean,
                        MaintenanceRecord.PK + pkField.toLowerCase());
                if (MaintenanceRecord.log.isDebugEnabled()) {
                    MaintenanceRecord.log.debug("Valor de la Clave primaria compuesta: pk."
                        + pkField
                        + "="
                        + value);
                }
                BeanManager.setBeanAttributeValue(id, MaintenanceRecord.PK + pkField.toLowerCase(), value);
            }
        }

        Object obj = null;
        try {
            obj = this.session.get(idClass, (Serializable) BeanManager.getBeanAttributeValue(id, "pk"));
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Objeto de la clase ID: " + obj);
            }
        } catch (final Exception ex) {
            MaintenanceRecord.log.error("Error obteniendo objeto de la clase ID", ex);
        }

        if (obj == null) {
            this.changeData(idClass, (TransportBean) id);
            Helper.completeCompany((TransportBean) id);
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Objecto ID final: " + id);
            }
            this.session.save(id);
        } else {
            this.changeData(idClass, (TransportBean) obj);
            Helper.completeCompany((TransportBean) obj);
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Objecto ID final update: " + obj);
            }
            this.session.update(obj);
        }

    }

    /**
     * Calendar days: 23:00 and 01:00 next day are different days.
     */
    private boolean sameDay(final Timestamp pFrom, final Timestamp pTo) throws Exception {

        // Converts through toLocalDateTime, so the JVM's default time zone decides where a day
        // starts.
        return pFrom.toLocalDateTime().toLocalDate().equals(pTo.toLocalDateTime().toLocalDate());
    }

    /**
     * History is written after the write so it reflects the applied values; for new beans
     * auditFields writes nothing.
     */
    public void saveOrUpdate() throws Exception {
        if (this.beanExists) {
            this.update();
        } else {
            this.save();
        }

        this.auditFields();
    }

    /**
     * Order matters: the id table and automatic columns are filled before the bean is saved, and
     * only then are FHASTA and the version written back into the record.
     */
    private void save() throws Exception {
        this.manageIdTables(this.tbean);
        this.addAutoFields();
        Helper.save(this.beanClass.getName(), this.tbean);
        if (MaintenanceRecord.log.isDebugEnabled()) {
            MaintenanceRecord.log.debug("Creado: " + this.tbean);
        }
        this.manageAutoQuery();

        this.manageOptimisticLocking();

    }

    /**
     * Writes the version into the record as both new and old value, so later readers of the record
     * see it; null becomes "0".
     */
    private void setVersionControlField(final Object obj) {
        final Field f = this.record.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL.getFieldName()
                .toUpperCase());

        f.setValue(obj == null ? "0" : obj);
        f.setOldValue(obj == null ? "0" : obj);
    }

    /**
     * The loaded bean is evicted from this session before the automatic columns are set and it is
     * handed to Helper.
     */
    private void update() throws Exception {
        this.manageIdTables(this.tbean);
        this.session.evict(this.tbean);
        this.addAutoFields();

        // An expiry skips the version bump, so no versioncontrol field is written back to the
        // record.
        if (this.isExpire()) {
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Caducando " + this.tbean);
            }
            Helper.expire(this.tbean);
        } else {
            if (MaintenanceRecord.log.isDebugEnabled()) {
                MaintenanceRecord.log.debug("Actualizando " + this.tbean);
            }
            Helper.update(this.beanClass.getName(), this.tbean);
            this.manageOptimisticLocking();
        }
    }

    /**
     * For keys implementing ManejaHistory on AbstractExpire beans, records FHASTA as a key field
     * holding the default expiry timestamp, matching the key used for the current row.
     */
    private void manageAutoQuery() {
        if ((this.objectpk instanceof ManejaHistory)
            && AbstractExpire.class.isAssignableFrom(this.beanClass)) {
            final Field f = this.record.findFieldByNameCreate(KnownCommonFields.FHASTA.getFieldName()
                    .toUpperCase());

            f.setPk("1");
            f.setValue(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            f.setOldValue(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        }

    }

    /**
     * Reads the accounting date for the request's company and branch. New beans get creation user,
     * dates, branch, office and message number only where empty; existing beans always get the
     * modifying user and time. Company is filled only where empty in both cases.
     */
    private void addAutoFields() throws Exception {
        final Detail detail = RequestData.getDetail();
        final TaccountingdatebranchKey key = new TaccountingdatebranchKey(detail
                .getCompany(), detail.getOriginBranch(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        final Taccountingdatebranch fcon = (Taccountingdatebranch) Helper.getBean(Taccountingdatebranch.class, key);

        if (!this.beanExists) {
            this.changeValue(this.tbean, KnownCommonFields.CUSUARIO_INGRESO.name(), detail.getUser(), false);

            this.changeValue(this.tbean, KnownCommonFields.FMODIFICACION.name(),
                    MaintenanceRecord.getAccountingDateTime(fcon.getFcontable()), false);

            this.changeValue(this.tbean, KnownCommonFields.FINGRESO.name(), fcon.getFcontable(),
                    false);

            this.changeValue(this.tbean, KnownCommonFields.CUSUARIO_MODIFICACION.name(), detail
                    .getUser(), false);

            this.changeValue(this.tbean, KnownCommonFields.CSUCURSAL_INGRESO.name(), detail
                    .getOriginBranch(), false);

            this.changeValue(this.tbean, KnownCommonFields.COFICINA_INGRESO.name(), detail
                    .getOriginOffice(), false);

            this.changeValue(this.tbean, KnownCommonFields.NUMEROMENSAJE.name(), detail
                    .getMessageId(), false);

        } else {
            this.changeValue(this.tbean, KnownCommonFields.CUSUARIO_MODIFICACION.name(), detail
                    .getUser(), true);

            this.changeValue(this.tbean, KnownCommonFields.FMODIFICACION.name(),
                    MaintenanceRecord.getAccountingDateTime(fcon.getFcontable()), true);
        }

        this.changeValue(this.tbean, KnownCommonFields.CPERSONA_COMPANIA.name(), detail
                .getCompany(), false);

    }

    /**
     * For versioned beans, reports the version back in the record: the bean's value after an
     * insert, or that value plus one after an update, e.g. 4 becomes 5.
     */
    private void manageOptimisticLocking() throws Exception {
        if (this.hasVersionControl) {
            Object obj = BeanManager.getBeanAttributeValue(this.tbean, KnownCommonFields.VERSIONCONTROL.getFieldName());
            if (this.beanExists) {
                obj = (Long) BeanManager.convertObject(obj, Long.class) + 1;
            }

            this.setVersionControlField(obj);
        }
    }
    
    /**
     * True only when the record carries a non-null versioncontrol whose text is exactly "-1".
     */
    private boolean isExpire(){
        final Field fVersionControl = this.record.findFieldByName(KnownCommonFields.VERSIONCONTROL.getFieldName());
        final boolean recordHasVersionControl = fVersionControl != null && fVersionControl.getValue() != null;        
        return recordHasVersionControl && MaintenanceRecord.EXPIRE_VALUE.equals(fVersionControl.getStringValue());
    }

    /**
     * Keeps the accounting day and takes hour, minute and second from the current clock; e.g. an
     * accounting date at midnight and a clock reading of 14:05:09 give that day at 14:05:09.
     * Milliseconds stay as they were in fcontable.
     */
    public static Timestamp getAccountingDateTime(final Date fcontable) {
        final Calendar realCalendar = new GregorianCalendar();
        realCalendar.setTimeInMillis(fcontable.getTime());

        final Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());

        realCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
        realCalendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
        realCalendar.set(Calendar.SECOND, currentCalendar.get(Calendar.SECOND));

        return new Timestamp(realCalendar.getTimeInMillis());
    }
}
