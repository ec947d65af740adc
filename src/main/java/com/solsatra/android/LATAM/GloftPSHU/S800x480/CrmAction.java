/*
 * Parses one CRM action from a JsonObject, keeping its type code, parameters and a list of
 * impression values. parseAction must run first, since it sets the id, type code and params that
 * matchAction and toRecord read by key. matchAction checks an incoming record against the key
 * chosen per type and replaces the impressions with the record's list. toRecord writes the same
 * key and the impressions back out, so its output matches this action again for types 6 to 9.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.util.Vector;

public final class CrmAction
{
  /**
   * Empty until parseAction reads id; matchAction skips its id check while this is empty.
   */
  private String actionId;
  private String actionTypeName;
  JsonObject params;
  /**
   * Codes 6 to 12 come from the type name; an unknown name leaves the previous value, 0 at first.
   */
  int actionType;

  public CrmAction()
  {
    // limits is emptied only here; parseAction appends to it on each call.
    this.limits = new Vector();

    this.impressions = new Vector();
    this.actionId = "";
    this.params = new JsonObject();
    this.limits.removeAllElements();
  }

  private Vector limits;
  private Vector impressions;
  /**
   * Returns 0 on success and -34 at the first missing or malformed field: id, type and a numeric
   * frequency are required, then the fields each type needs. Values put into params before a -34
   * stay there.
   */
  public final int parseAction(JsonObject action) { int status = 0;

    if (action.has("id"))
    {
      this.actionId = action.get("id").toString();
      if (action.has("type"))
      {
        this.actionTypeName = action.get("type").toString();
        if (this.actionTypeName.equals("popup")) this.actionType = 6; else
        if (this.actionTypeName.equals("ad_non_game_popups")) this.actionType = 7; else
        if (this.actionTypeName.equals("ad_3rd_party")) this.actionType = 8; else
        if (this.actionTypeName.equals("give_object")) this.actionType = 9; else
        if (this.actionTypeName.equals("launch_url")) this.actionType = 10; else
        if (this.actionTypeName.equals("launch_store")) this.actionType = 11; else
        if (this.actionTypeName.equals("log_event")) this.actionType = 12;
        this.params.putInt("crm_action_type", this.actionType);

        if (action.has("frequency"))
        {
          String frequency = action.get("frequency").toString();

          // frequency must hold at least one digit and only digits with at most one dot. Signs,
          // spaces and exponents are rejected.
          boolean isNumber = false; if (frequency.length() > 0) isNumber = true;

          // Example: "1.5" counts 2 digits and 1 dot, which sum to its length 3, so it passes;
          // "1.2.3" fails on dots and "-1" fails the sum.
          int dotCount = 0; int digitCount = 0;
          for (int i = 0; i < frequency.length(); i++)
          {
            if ((frequency.charAt(i) >= '0') && (frequency.charAt(i) <= '9')) digitCount++; else
            if (frequency.charAt(i) == '.') dotCount++;
          }
          if ((dotCount > 1) || (digitCount == 0) || (dotCount + digitCount != frequency.length())) isNumber = false;

          if (isNumber)
          {
            double ftmp = Double.parseDouble(action.get("frequency").toString());

            // Each limit needs numeric max and interval values that Long.parseLong accepts; a
            // value such as 1.5 makes parseLong throw, giving -34. The entries keep neither value.
            if ((action.has("limit")) && (action.isObjectArray("limit"))) try
              {
                JsonObject[] limitsTmp = action.getObjectArray("limit");

                for (int i = 0; i < limitsTmp.length; i++)
                {
                  if ((limitsTmp[i].has("max") == false) || (limitsTmp[i].isNumber("max") == false) || 
                    (limitsTmp[i].has("interval") == false) || 
                    (limitsTmp[i].isNumber("interval") == false)) return -34;

                  LimitEntry l = new LimitEntry(this, (byte)0);

                  Long.parseLong(limitsTmp[i].get("interval").toString());
                  Long.parseLong(limitsTmp[i].get("max").toString());
                  this.limits.addElement(l);
                }
              }
              catch (Exception e)
              {
                return -34;
              }
            switch (this.actionType) {
            case 6:
              if (action.has("popup_id"))
              {
                this.params.put("popup_id", action.get("popup_id").toString());
              }
              else
              {
                return -34;
              }

              break;
            case 7:
              if (action.has("tags"))
              {
                String[] stmp;
                try {
                  stmp = action.getStringArray("tags");
                }
                catch (Exception e)
                {
                  return -34;
                }
                int n = stmp.length;
                // Tags are joined with "-" after a "tags_" prefix, so ["a","b"] becomes
                // "tags_a-b"; type 8 joins the same way without the prefix.
                String res = "tags_";
                for (int i = 0; i < n; i++) {
                  if (i != 0) res = new StringBuffer().append(res).append("-").toString();
                  res = new StringBuffer().append(res).append(stmp[i]).toString();
                }
                this.params.put("tags", res);
              }
              else
              {
                return -34;
              }

              break;
            case 8:
              if (action.has("tags"))
              {
                String[] stmp;
                try {
                  stmp = action.getStringArray("tags");
                }
                catch (Exception e)
                {
                  return -34;
                }
                int n = stmp.length;
                String res = "";
                for (int i = 0; i < n; i++) {
                  if (i != 0) res = new StringBuffer().append(res).append("-").toString();
                  res = new StringBuffer().append(res).append(stmp[i]).toString();
                }
                this.params.put("tags", res);
              }
              else
              {
                return -34;
              }

              break;
            case 9:
              if (action.has("item"))
              {
                this.params.put("item", action.get("item").toString());
                if ((action.has("quantity") == false) || (action.isNumber("quantity") == false)) return -34;
                // A quantity that Integer.parseInt rejects throws out of this method rather than
                // returning -34.
                this.params.put("quantity", new Integer(Integer.parseInt(action.get("quantity").toString())));
              }
              else
              {
                return -34;
              }

              break;
            case 10:
              if (action.has("url"))
              {
                this.params.put("url", action.get("url").toString());
              }
              else
              {
                return -34;
              }

              break;
            }

            // pointcuts is read only to check that it parses as an object array; its content is
            // not kept.
            if ((action.has("pointcuts")) && (action.isObjectArray("pointcuts"))) try {
                action.getObjectArray("pointcuts");
              }
              catch (Exception e)
              {
                return -34;
              }
          }
          else {
            return -34;
          }
        }
        else {
          return -34;
        }
      }
      else {
        return -34;
      }
    }
    else {
      return -34;
    }
    return status;
  }

  /**
   * Returns -33 when the record's id differs from this action's key: popup_id for type 6, the
   * joined tags for 7 and 8, actionId for 9. Other types, a record without id or an action whose
   * id is empty skip the check. Otherwise the impressions are replaced by the record's list and 0
   * is returned.
   */
  public final int matchAction(JsonObject action)
  {
    if ((action.has("id")) && (this.actionId.length() > 0))
    {
      switch (this.actionType) {
      case 6:
        if (this.params.get("popup_id").toString().equals(action.get("id").toString()) == false) return -33;
        break;
      case 7:
        if (this.params.get("tags").toString().equals(action.get("id").toString()) == false) return -33;
        break;
      case 8:
        if (this.params.get("tags").toString().equals(action.get("id").toString()) == false) return -33;
        break;
      case 9:
        if (this.actionId.equals(action.get("id").toString()) == false) return -33;
        break;
      }

    }

    while (!this.impressions.isEmpty())
    {
      this.impressions.removeElementAt(0);
    }

    // If reading the array throws, impressions stay empty.
    if ((action.has("impressions")) && (action.isLongArray("impressions")))
      try
      {
        long[] ltmp = action.getLongArray("impressions");

        for (int i = 0; i < ltmp.length; i++) this.impressions.addElement(new Long(ltmp[i]));
      } catch (Exception e) {
      }
    return 0;
  }

  /**
   * Returns null when there are no impressions; otherwise a record with the per-type id key and
   * the impressions as a long array. Types 10 to 12 get no id.
   */
  public final JsonObject toRecord()
  {
    JsonObject actionRecord;
    if (this.impressions.size() == 0) {
      actionRecord = null;
    } else {
      actionRecord = new JsonObject();
      switch (this.actionType) {
      case 6:
        actionRecord.put("id", this.params.get("popup_id").toString());
        break;
      case 7:
        actionRecord.put("id", this.params.get("tags").toString());
        break;
      case 8:
        actionRecord.put("id", this.params.get("tags").toString());
        break;
      case 9:
        actionRecord.put("id", this.actionId);
      }

      int n = this.impressions.size();
      long[] ltmp = new long[n];
      // Takes each value from the front and then re-adds all of them, so impressions ends with its
      // original content and order.
      for (int i = 0; i < n; i++) {
        ltmp[i] = Long.parseLong(this.impressions.firstElement().toString());
        this.impressions.removeElementAt(0);
      }
      for (int i = 0; i < ltmp.length; i++) this.impressions.addElement(new Long(ltmp[i]));

      actionRecord.put("impressions", ltmp);
    }

    return actionRecord;
  }
}
