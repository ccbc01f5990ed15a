package com.adyen.adyenpos.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.adyen.adyenpos.DAO.util.ColumnNames;
import com.adyen.adyenpos.DAO.util.DatabaseOperationsEnum;
import com.adyen.adyenpos.DAO.util.TableNames;
import com.adyen.adyenpos.generic.Constants;
import com.adyen.library.StaffMember;
import com.adyen.library.exceptions.StaffMemberNotFoundException;
import com.adyen.library.util.LogDiagnose;

import java.util.ArrayList;
import java.util.List;

/**
 * This class controls the operations that include the staff management data of the SQLite tables.<br>
 * These operations include the insert, update, delete and getters of info from the staff management SQLite tables. The
 * staff management SQLite table is defined at the <b>TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT</b>
 *
 */
public class StaffManagementDAO {

    /**
     * Log tag built from the shared prefix and the class simple name.
     */
    private static final String tag = Constants.LOG_TAG_PREFIX + StaffManagementDAO.class.getSimpleName();

    private static StaffManagementDAO instance;

    /**
     * This projection is used by every query that feeds fillStaffMember. Column order does not
     * matter because values are looked up by name, but each column read there must be listed here.
     */
    private static final String[] COLUMNS = {
            ColumnNames.KEY_PID.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_PICTURE.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_MKE.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_MOTO.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_REFUND.getColumnName(),
            ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName()
    };

    protected StaffManagementDAO() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized StaffManagementDAO getInstance() {

        if (instance == null) {
            instance = new StaffManagementDAO();
        }
        return instance;
    }

    /**
     * Stores a new member record to the database.
     *
     * @param staffMember the a StaffMember object that contains the data of the new staff member to be stored
     */
    public void storeStaffMember(StaffMember staffMember) throws SQLiteConstraintException {
        ContentValues initialValues = new ContentValues();

        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName(), staffMember.getPin());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName(), staffMember.getName());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_PICTURE.getColumnName(), staffMember.getPicture());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_MKE.getColumnName(), staffMember.getMke());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_MOTO.getColumnName(), staffMember.getMoto());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_REFUND.getColumnName(), staffMember.getRefund());
        initialValues.put(ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName(), staffMember.getAdmin());
        try {

            // insertOrThrow is used so that a constraint violation raises an exception instead of
            // quietly returning -1. The exception is logged and rethrown, so callers get the
            // SQLiteConstraintException. The finally block closes the database whether or not the
            // insert succeeded.
            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).insertOrThrow(
                    TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(), null, initialValues);
            Log.i(tag, "Staff member inserted into the database");
        } catch (SQLException e) {
            LogDiagnose.e(tag, "Storing staff member failed", e, false);
            throw e;
        } finally {

            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close();
        }

    }

    /**
     * Deletes a current member record from the database.
     *
     */
    public void removeStaffMember(long pin, String name) {

        try {

            // Only rows matching both pin and name are deleted. If nothing matches, nothing is
            // deleted and nothing is reported. Unlike storeStaffMember, an SQLException here is
            // logged and swallowed.
            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).delete(
                    TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(),
                    ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName() + "=? and " + ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName() + "=?",
                    new String[]{String.valueOf(pin), name});

        } catch (SQLException e) {
            LogDiagnose.e(tag, "Deleting staff member failed", e, false);
        } finally {
            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close();
        }
    }

    /**
     * This method updates a current member record with new info for the record values.
     *
     * @param staffMember the StaffMember object that contains the data of the staff member
     * @param oldName the current name of the pin holder
     * @param oldPin                   the current pin of the pin holder
     */
    public void updateMember(StaffMember staffMember, long oldPin, String oldName) {

        ContentValues args = new ContentValues();
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName(), staffMember.getName());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName(), staffMember.getPin());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_PICTURE.getColumnName(), staffMember.getPicture());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_MKE.getColumnName(), staffMember.getMke());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_MOTO.getColumnName(), staffMember.getMoto());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_REFUND.getColumnName(), staffMember.getRefund());
        args.put(ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName(), staffMember.getAdmin());

        try {
            // Rows are found by the old pin and name, and the new values may replace both of these
            // key columns. If nothing matches, nothing changes and no error is raised.
            // SQLException is logged and swallowed.
            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).update(
                    TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(), args,
                    ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName() + "=? and " + ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName() + "=?",
                    new String[]{String.valueOf(oldPin), oldName});

        } catch (SQLException e) {
            LogDiagnose.e(tag, "Updating staff member failed", e, false);
        } finally {
            DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close();
        }
    }

    /**
     * Gets the staff members stored at the SQLite Database by querying the relative SQLite table
     *
     * @return a list of the staff members stored at the SQLite Database
     */
    public List<StaffMember> retrieveMembers() {
        Cursor mCursor = retrieveMembers(999);
        try {
            return fillStaffMember(mCursor);
        } finally {
            mCursor.close();
        }
    }

    /**
     * Returns every row with the COLUMNS projection, sorted by name. The caller owns the cursor.
     */
    private Cursor retrieveMembers(int limit) {
        return

                DbAdapter.database(DatabaseOperationsEnum.READ.getOperationName()).query(false,
                        TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(),
                        COLUMNS, null, null, null, null,
                        ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName(), null
                );
    }

    /**
     * Gets the staff member stored at the SQLite Database by querying the relative SQLite table
     * @param pin         the pin of the staff member
     * @param name        the name of the staff member
     * @return the staff member object stored at the SQLite Database
     */
    public StaffMember retrieveStaffMember(long pin, String name) throws StaffMemberNotFoundException {
        // A row is identified by pin and name together, both bound as parameters, and the pin is
        // passed in as a decimal string. If no row matches, StaffMemberNotFoundException is
        // thrown. If several rows match, only the first one in cursor order is returned.
        String query = String.format("SELECT * FROM %s WHERE %s = ? and %s = ?",
                TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(),
                ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName(),
                ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName());

        Cursor c = DbAdapter
                .database(DatabaseOperationsEnum.READ.getOperationName()).rawQuery(query,
                        new String[]{String.valueOf(pin),name});
        List<StaffMember> member = fillStaffMember(c);
        DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close(c);
        if (member.size() <= 0) {
            throw new StaffMemberNotFoundException();
        } else
            return member.get(0);
    }

    /**
     * Returns the Admin staff member, if exists.
     *
     * @return the admin
     */
    public StaffMember retrieveAdmin(){
        StaffMember admin = null;
        // The admin flag is stored as an integer and matched against "1". Returns null when no row
        // has the flag. If several rows do, the first one returned by the query wins.
        Cursor c = DbAdapter
                .database(DatabaseOperationsEnum.READ.getOperationName()).query(false,
                        TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName(),
                        COLUMNS,
                        ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName()+"=?",
                        new String[]{String.valueOf(1)}, null,null,null,null);
        List<StaffMember> members = fillStaffMember(c);
        DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close(c);
        if (members != null && members.size() > 0) {
            admin = members.get(0);
        }
        return admin;
    }

    /**
     * Builds one StaffMember per row, starting at the first row. An empty cursor gives an empty
     * list, never null. Every column read here must be in the cursor, or getColumnIndexOrThrow
     * throws IllegalArgumentException. This closes the database connection but leaves the cursor
     * for the caller to close.
     */
    private List<StaffMember> fillStaffMember(Cursor c) {
        List<StaffMember> result = new ArrayList<StaffMember>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            StaffMember staffMember = new StaffMember();
            staffMember.setMke(c.getInt(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_MKE.getColumnName())));
            staffMember.setMoto(c.getInt(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_MOTO.getColumnName())));
            staffMember.setName(c.getString(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName())));
            staffMember.setPicture(c.getBlob(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_PICTURE.getColumnName())));
            staffMember.setPin(c.getLong(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName())));
            staffMember.setRefund(c.getInt(c.getColumnIndexOrThrow(ColumnNames.KEY_STAFF_MANAGEMENT_REFUND.getColumnName())));
            staffMember.setAdmin(c.getInt(c.getColumnIndex(ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName())));
            result.add(staffMember);
            c.moveToNext();
        }
        DbAdapter.database(DatabaseOperationsEnum.WRITE.getOperationName()).close();

        return result;
    }

}
