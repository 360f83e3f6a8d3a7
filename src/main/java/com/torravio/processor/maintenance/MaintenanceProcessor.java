/*
 * Maintains the database tables carried in a Detail and, when needed, runs a financial transaction
 * for the same detail. execute checks each table. Tables that are special, not updatable or
 * read-only are not maintained, but any such table that is financial flags a financial pass. Every
 * other table goes to Maintenance unless the detail is a reversal. The financial pass runs when
 * flagged or on any reversal; its response replaces the initial "0" response, adds the sequence
 * number to the detail and writes returned amounts into the FINANCIERO table.
 */
package com.torravio.processor.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.KnownCommonTables;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.maintenance.Maintenance;
import com.torravio.processor.AbstractProcessor;
import com.torravio.processor.RequestTypes;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Procesador de mantención de la información. Recibe una lista de tablas en el
 * detalle que corresponden a elementos de la base de datos, la elemento con el
 * nombre FINANCIERO es una lista de items contable
 *
 */
public final class MaintenanceProcessor extends AbstractProcessor {

    private static final long serialVersionUID = 1L;
    /**
     * Name of an optional detail field; debug is on only when its value is the string "true" in
     * any letter case.
     */
    private static final String DEBUG = "__DEBUG__"; //$NON-NLS-1$;

    /**
     * With no FINANCIERO table the detail is left as is; otherwise each record's CODIGO is parsed
     * as an integer and VALOR takes the amount of each item with that code, so with duplicate item
     * codes the last one in the list wins.
     */
    private void fillResponse(List<ItemRequest> pItems, Detail pDetail) {
        Table tfinancial = pDetail.findTableByName(KnownCommonTables.FINANCIERO.name());
        if (tfinancial == null)
            return;
        for (Record record : tfinancial.getRecords()) {
            Integer code = Integer.valueOf((String) record.findFieldByName(KnownCommonFields.CODIGO.name()).getValue());
            for (ItemRequest item : pItems) {
                if (code.compareTo(item.getCode()) == 0) {
                    record.findFieldByName(KnownCommonFields.VALOR.name()).setValue(item.getAmount());
                }
            }
        }

    }

    private boolean isNotMaintained(Table pTable) {
        return pTable.isSpecial() || !pTable.isUpdatable() || pTable.isReadonly();
    }

    public Detail execute(Detail pDetail) throws Exception {
        boolean financial = false;
        boolean insert = pDetail.findFieldByNameCreate(KnownCommonFields._INGRESO_.name()).getBooleanValue();
        // Only the exact string "1" marks a reversal; then no table is maintained and the
        // financial pass always runs.
        boolean bReverse = pDetail.getReverse().compareTo("1") == 0;

        Field fDebug = pDetail.findFieldByName(DEBUG);
        boolean debug = fDebug != null && fDebug.getValue() != null && "true".equalsIgnoreCase(fDebug.getStringValue());
        pDetail.setResponse(new GeneralResponse("0"));
        for (Table table : pDetail.getTables()) {
            if (isNotMaintained(table)) {
                if (table.isFinancial()) {
                    financial = true;
                }
            } else {
                if (!bReverse) {
                    processTable(table, insert, debug);
                }
            }
        }
        // Without this pass the response stays as the "0" set above.
        if (financial || bReverse) {
            // procesar el financial request
            pDetail.setResponse(processFinancial(pDetail.toFinancialRequest(), pDetail));
        }
        return pDetail;
    }

    private GeneralResponse processFinancial(FinancialRequest pFinancialRequest, Detail pDetail) throws Exception {
        // The response is read right after construction, so the constructor must run the
        // transaction. The result must be a FinancialResponse.
        Constructor ftConstructor = RequestTypes.MAINTENANCE.getExtraClass().getConstructor(FinancialRequest.class);
        Object financialTransaction = ftConstructor.newInstance(pFinancialRequest);
        // The response is read from the transaction object's financialResponse attribute, not
        // returned by a method call.
        FinancialResponse financialResponse = (FinancialResponse) BeanManager.getBeanAttributeValue(financialTransaction, "financialResponse");
        Field field = new Field(KnownCommonFields.SEQUENCEMOVEMENT.name(),
                financialResponse.getSequencemovement());
        pDetail.addField(field);
        List<ItemRequest> itemsResponse = financialResponse.getItems();
        // A null or empty item list leaves every VALOR in FINANCIERO unchanged.
        if (itemsResponse != null && !itemsResponse.isEmpty()) {
            fillResponse(itemsResponse, pDetail);
        }
        return financialResponse;
    }

    private void processTable(Table pTable, boolean pInsert, boolean debug) throws Exception {
        // A table is skipped only when its first record has no fields; a table with no records
        // still goes to Maintenance.
        if (pTable.getRecordCount() > 0) {
            Record r = pTable.getRecords().iterator().next();
            if (r.getFields().size() < 1) {
                return;
            }
        }
        
        Maintenance m = new Maintenance(pTable, pInsert, debug);
        m.process();
    }

    /**
     * Both deprecated entry points call execute, which picks normal or reverse handling from the
     * detail itself.
     */
    @Deprecated
    public Detail executeNormal(Detail pDetail) throws Exception {
        return execute(pDetail);
    }

    @Deprecated
    public Detail executeReverse(Detail pDetail) throws Exception {
        return execute(pDetail);
    }

}
