/*
 * Stores a list of BillSlot in one string column for ORMLite and rebuilds it on read. Each slot
 * becomes billId:cashierEmpNo, with either side left empty when null, and slots are joined by '|'.
 * So slots (12, E7) and (unassigned, E9) become 12:E7|:E9. A null list is stored as null and an
 * empty list as an empty string, and both read back the same way.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillSlotListPersister extends StringType {

	public final static String SEPARATOR_SLOT = "|";
	public final static String SEPARATOR_BILLEMP = ":";
	private static final BillSlotListPersister singleton = new BillSlotListPersister();
	private static final Logger logger = LoggerFactory.getLogger(BillSlotListPersister.class);
	private BillSlotListPersister() {
		super(SqlType.STRING, new Class<?>[]{List.class});
	}
	
	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		List<BillSlot> slots  = (List<BillSlot>) javaObject;
		if(slots == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		
			for(BillSlot slot: slots) {
				if(sb.length() >0) {
					sb.append(SEPARATOR_SLOT);
				}
				Long billId = slot.getBillId();
				String cashierEmpNo = slot.getCashierEmpNo();

				// A '|' inside the employee number would split the slot when read, so it is
				// replaced by a blank before writing.
				if(cashierEmpNo != null && cashierEmpNo.contains(SEPARATOR_SLOT)) {
					logger.warn("String '"+cashierEmpNo+"'in StringArrayPersister contains separator char. replaced by blank.");
					cashierEmpNo = cashierEmpNo.replace(SEPARATOR_SLOT, " ");
				}
				if(billId != null) {
					sb.append(billId);
				}
				sb.append(SEPARATOR_BILLEMP);
				if(cashierEmpNo != null) {
					sb.append(cashierEmpNo);
				}
			}

		return sb.toString();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		String sqlBillSlot = (String)sqlArg;
		if(sqlBillSlot == null) {
			return null;
		}
		
		List<BillSlot> billSlots = new ArrayList<>();
		if(sqlBillSlot.isEmpty()) {
			return billSlots;
		}
		// The -1 limit keeps trailing empty parts, so 12: still yields two pieces and an empty
		// last slot is not dropped.
		String[] slots = sqlBillSlot.split(Pattern.quote(SEPARATOR_SLOT), -1);
		for(String slot : slots) {
			BillSlot billSlot = new BillSlot();
			billSlots.add(billSlot);

			String[] strSlots = slot.split(Pattern.quote(SEPARATOR_BILLEMP), -1);
			String billId = strSlots[0];
			// An empty bill id part means the slot was unassigned; a non-numeric part makes
			// Long.valueOf throw NumberFormatException.
			if(billId != null && !billId.isEmpty()) {
				billSlot.assign(Long.valueOf(strSlots[0]));
			}
			if(strSlots.length >1) {
				String cashierEmpNo = strSlots[1];
				if(cashierEmpNo != null && !cashierEmpNo.isEmpty()) {
					billSlot.setCashierEmpNo(strSlots[1]);
				}
			}

		}

		return billSlots;
	}
	
	public static BillSlotListPersister getSingleton() {
		return singleton;
	}

}
