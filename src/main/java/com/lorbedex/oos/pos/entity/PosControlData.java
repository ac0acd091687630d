/*
 * Holds the POS control state in pos_control_data as a single row with id 1: mode, state, bill
 * slots, shift, current cashier, emergency state and booking date. Bill slots and booking date are
 * stored as text through BillSlotListPersister and LocalDatePersister.
 */
package com.lorbedex.oos.pos.entity;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "pos_control_data")
public class PosControlData {
    @DatabaseField(id = true)
    public Long                             id = 1L; // Singleton pattern: Just one row allowed in database
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public PosMode                          posMode;
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public PosState                         posState;
    /**
     * A null list stays null in the column, while an empty list becomes an empty string and reads
     * back as an empty list.
     */
    @DatabaseField(persisterClass = BillSlotListPersister.class)
    public List<BillSlot>                   billSlots;
    @DatabaseField
    public long                             shiftId;
    @DatabaseField
    public String                           cashierEmpNo;
    @DatabaseField(persisterClass = StringArrayPersister.class)
    @Deprecated
    public String[]                         loggedOnCashierEmpNos;
    @DatabaseField
    public EmergencyState                   emergencyState;
    @DatabaseField(persisterClass = LocalDatePersister.class)
    public LocalDate                        bookingDate;
    
    /**
     * Returns false whenever either date is null, so an unset booking date never matches;
     * otherwise LocalDate.isSameDate decides.
     */
    public boolean hasSameBookingDate(LocalDate other) {
        if(bookingDate != null && other != null) {
            return bookingDate.isSameDate(other);
        }
        return false;
    }

}
