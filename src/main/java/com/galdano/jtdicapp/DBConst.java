/*
 * Holds a table name, three column names and two space-padded SQL keyword fragments.
 */
package com.galdano.jtdicapp;

public interface DBConst {
    String TBL_CONTACT = "tblContact";
    String ID = "_id";
    String NAME = "name";
    String CONTACT = "contact";
    String AND = " and ";
    String IF_NOT_EXISTS = " if not exists ";
}
