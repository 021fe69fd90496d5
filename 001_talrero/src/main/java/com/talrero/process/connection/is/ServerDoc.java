package com.talrero.process.connection.is;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps one of three sources of field names and types: an NSRecord, a TN document attribute map or
 * a TNProfile; each method checks them in the order rec, tnDoc, tnProfile.
 */
public class ServerDoc {
	NSRecord rec;
	// fields names to IDs
	HashMap nameIdMap = new HashMap();
	// fields names to Types
	HashMap nameTypeMap = new HashMap();

	// determines if this document is nested in another
	String parentName;
	/*
	 * Implementation for TNDocument
	 */
	IIntegrationServerClient client;

	public static final String FIELD_SENDER = "Sender";

	public static final String FIELD_RECEIVER = "Receiver";

	public static final String FIELD_USERSTAT = "UserStatus";

	public static final String KEY_BDE_SID = "SenderID";

	public static final String KEY_BDE_RID = "ReceiverID";

	public static final String KEY_BDE_USTAT = "UserStatus";

	// Implementation for TNDocument
	IData tnDoc = null;

	TNProfile tnProfile = null;

	/**
	 * @param record -
	 *            NSRecord representing BusinessDocument from configuration
	 */
	public ServerDoc(NSRecord record) {
		rec = record;
		parentName = null;
	}

	/**
	 * @param record -
	 *            NSRecord representing nested BusinessDocument from
	 *            configuration
	 * @param parentName -
	 *            name representing by '/' parent document
	 */
	public ServerDoc(NSRecord record, String parentName) {
		rec = record;
		this.parentName = parentName;
	}

	/**
	 * @param profile
	 */
	public ServerDoc(TNProfile profile) {
		this.tnProfile = profile;
	}

	/**
	 * @param document -
	 *            document representing TN specification
	 * @param client
	 */
	public ServerDoc(IData document, IIntegrationServerClient client) {
		tnDoc = document;
		this.client = client;
		if (tnDoc != null) {
			IDataCursor tnDocCursor = tnDoc.getCursor();
			while (tnDocCursor.hasMoreData()) {
				tnDocCursor.next();
				String id = tnDocCursor.getKey();
				// Each entry value must be IDataCodable holding an "attrib" document; any other
				// value fails here with a ClassCastException.
				IData iAttribute = ((IDataCodable)tnDocCursor.getValue()).getIData();
				IData attribute = (IData)ValuesEmulator.get(iAttribute, "attrib");
				
				nameIdMap.put(ValuesEmulator.getString(attribute, "AttributeName"), id);
				String type = ValuesEmulator.getString(attribute,"AttributeType");
				// type codes: 101 string, 4 double, 9 date
				int fieldType = FieldTypeConstants.TYPE_STRING;
				if (type.equals("NUMBER")) {
					fieldType = FieldTypeConstants.TYPE_DOUBLE;
				} else if (type.equals("DATETIME")) {
					fieldType = FieldTypeConstants.TYPE_DATE;
				}
				nameTypeMap.put(ValuesEmulator.getString(attribute, "AttributeName"), new Short((short)fieldType));
			}
		} else {
			// A null document still yields an empty tnDoc, so getFieldsNames takes the tnDoc
			// branch and returns at least the three fixed participant fields.
			tnDoc = IDataFactory.create();
		}
		// These fixed entries are put after the loop, so they override any TN attribute that has
		// the same name.
		nameIdMap.put(FIELD_SENDER, KEY_BDE_SID);
		nameIdMap.put(FIELD_RECEIVER, KEY_BDE_RID);
		nameIdMap.put(FIELD_USERSTAT, KEY_BDE_USTAT);
		nameTypeMap.put(FIELD_SENDER, new Short(FieldTypeConstants.TYPE_STRING));
		nameTypeMap.put(FIELD_RECEIVER, new Short(FieldTypeConstants.TYPE_STRING));
		nameTypeMap.put(FIELD_USERSTAT, new Short(FieldTypeConstants.TYPE_STRING));
	}

	/**
	 * @param name -
	 *            name of the nested document
	 * @return instance of server document representing document with
	 *         fieldsnames and types
	 * @throws Exception
	 */
	public ServerDoc getNestedDoc(String name) throws Exception {
		// Only record-backed documents can have nested documents; TN and profile documents always
		// throw.
		if (rec != null) {
			NSField field = rec.getFieldByName(name);
			String fieldName;
			if (parentName != null) {
				// Nested names build slash paths, e.g. parent "a/b" and name "c" give "a/b/c".
				fieldName = parentName + "/" + name;
			} else {
				fieldName = name;
			}
			if (field instanceof NSRecord) {
				return new ServerDoc((NSRecord) field, fieldName);
			} else if (field instanceof NSRecordRef) {
				NSRecord nsRec = ((NSRecordRef) field).getNSRecord();
				return new ServerDoc(nsRec, fieldName);
			} else {
				// A scalar field, or a name not found (field is null), lands here.
				throw new Exception(
						Messages
								.getString("ServerDoc.cannotGetDocumentStructureFromScalar")); // $NON-NLS-1$
			}
		} else {
			throw new Exception(
					Messages
							.getString("ServerDoc.cannotGetDocumentStructureFromScalar")); // $NON-NLS-1$

		}
	}

	/**
	 * @return returns the names of the fiels
	 */
	public String[] getFieldsNames() {
		if (rec != null) {
			NSField[] fields = rec.getFieldNodes();
			String[] result = new String[fields.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = fields[i].getName();
			}
			return result;
		} else if (tnDoc != null) {
			// Key order comes from a HashMap, so the order of the names is not fixed.
			return (String[]) nameIdMap.keySet().toArray(new String[0]);
		} else if (tnProfile != null) {
			return tnProfile.getNames();
		} else {
			// null is returned only when the profile constructor was given a null profile.
			return null;
		}
	}

	/**
	 * @param name -
	 *            field name
	 * @return short representing type of the field
	 */
	public short getFieldType(String name) {
		if ((name != null) && !name.equals("")) {
			if (rec != null) {
				NSField field = rec.getFieldByName(name);
				if (field == null) {
					return -1;
				} else {
					int type = field.getType();
					int jwType = 0;
					// object fields carry a java wrapper type
					if (type == 3) {
						jwType = field.getJavaWrapperType();
					}
					if (jwType != 0) {
						return (short) jwType;
					} else {
						return (short) (100 + type);
					}
				}
			} else if ((tnDoc != null) && nameTypeMap.containsKey(name)) {
				return ((Short) nameTypeMap.get(name)).shortValue();
			} else if (tnProfile != null) {
				// Index 1 of the profile field info must hold a Short; an unknown name throws a
				// NullPointerException here.
				return ((Short) tnProfile.getFieldInfo(name).get(1))
						.shortValue();
			}
		}
		return -1;
	}

	/**
	 * @param field -
	 *            NSField
	 * @return short representing type of the field
	 */
	public static short getFieldType(NSField field) {
		if (field == null)
			return -1;
		int type = field.getType();
		int jwType = 0;
		if (type == 3)
			jwType = field.getJavaWrapperType();
		if (jwType != 0) {
			return (short) jwType;
		} else {
			return (short) (100 + type);
		}
	}

	/**
	 * @param name -
	 *            field name
	 * @return type of array from field will be 0 if record is null
	 */
	public short getFieldDimension(String name) {
		if (rec != null) {
			// An unknown name throws a NullPointerException here, not -1.
			return (short) (rec.getFieldByName(name).getDimensions());
		}
		return 0;
	}

	/**
	 * @param name -
	 *            field name
	 * @return array of allowed values
	 */
	public String[] getAllowedValues(String name) {
		if (rec != null) {
			return rec.getFieldByName(name).getStringOptions();
		} else if (tnProfile != null) {
			if (tnProfile.getFieldInfo(name).get(2) != null) {
				return (String[]) ((Vector) tnProfile.getFieldInfo(name).get(2))
						.toArray(new String[0]);
			} else {
				return null;
			}
		} else {
			// Only the sender and receiver fields list partners; a lookup failure leaves the
			// result null.
			if (name.equals(FIELD_SENDER) || name.equals(FIELD_RECEIVER)) {
				try {
					return (String[]) (client.getPartnerInfo().keySet().toArray(
							new String[0]));
				} catch (Exception e) {
				}
			}

			return null;
		}
	}

	/**
	 * @param prefix
	 * @return array of all partners ID with specified prefix
	 * @throws Exception
	 */
	public String[] getPartnerIDs(String prefix) throws Exception {

		// If we have a pattern for the partner name that is some part of
		// Sender we need to find all partner id in the system
		ArrayList list = new ArrayList();
		HashMap map = client.getPartnerInfo();
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String nam = (String) iter.next();
			// Matches the exact name or the name followed by " (", so "Acme" matches "Acme (2)"
			// but not "Acme Corp".
			if ((nam.equals(prefix) || nam.startsWith(prefix + " ("))) {
				String partnerID = (String) map.get(nam);
				if (null != partnerID) {
					list.add(partnerID);
				}
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * @param name -
	 *            field name
	 * @return field ID
	 */
	public String getFieldID(String name) {
		// Only TN documents fill nameIdMap; profile documents take their IDs from the profile.
		if (tnDoc != null) {
			return (String) nameIdMap.get(name);
		} else if (tnProfile != null) {
			return (String) tnProfile.getFieldInfo(name).get(0);
		} else {
			return null;
		}
	}

	/**
	 * @param name -
	 *            name or ID
	 * @return qualified name in case recordRef (record name with NS)
	 */
	public String getRecReferenceQualName(String name) {
		if (rec != null) {
			NSField field = rec.getFieldByName(name);
			if (field instanceof NSRecordRef) {
				return ((NSRecordRef) field).getTargetName().getFullName();
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * @param field -
	 *            NSField
	 * @return qualified name in case recordRef (record name with NS)
	 */
	public static String getRecReferenceQualName(NSField field) {
		if (field == null)
			return "";
		if (field instanceof NSRecordRef) {
			return ((NSRecordRef) field).getTargetName().getFullName();
		} else {
			return "";
		}
	}

	/**
	 * @param s -
	 *            name or ID
	 * @return qualified name (full name with parent names)
	 */
	public String getQualifiedName(String s) {
		// Uses the same slash joining as getNestedDoc, so names qualified here match nested
		// document paths.
		if (parentName != null) {
			return parentName + "/" + s;
		} else {
			return s;
		}
	}

	/** ******* Overriding java.lang.Object ******** */
	public String toString() {
		if (rec != null) {
			return rec.getNSName().getFullName();
		} else {
			return "";
		}
	}

}
