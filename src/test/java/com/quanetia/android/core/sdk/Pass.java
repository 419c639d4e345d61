package com.quanetia.android.core.sdk;

import com.j256.ormlite.table.DatabaseTable;
import com.quanetia.ormlite.AbstractTimeValidityORM;

/** A time-limited pass: an entity of the SDK's ORM base, for the tests. */
@DatabaseTable(tableName = "pass")
public class Pass extends AbstractTimeValidityORM<Pass> {
  /** The YAML file of the table's default rows ("" for none). */
  static String defaults = "";

  public Pass() {
    super(Pass.class);
  }

  @Override
  public String getYAMLFilePathForDefaultValues() {
    return defaults;
  }

  @Override
  public String getTableName() {
    return "pass";
  }
}
