/*
 * Adds or deletes one value of the idsApp attribute on a fixed directory entry through the
 * Netscape LDAP SDK. Each method builds a one-item modification set and opens its own connection
 * to the host named by the ldap.host system property, on port 389. It then binds as a fixed
 * manager DN, applies the change, prints the outcome and disconnects. It returns 0 on success or
 * -1 on any LDAPException. The methods share no state, so each call stands alone. main
 * Base64-encodes a sample password and adds it as a prefixed value.
 */
package com.obrenor.picc.ca.ldap;

import com.obrenor.picc.ca.Exception.AccountException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import java.util.Base64;

public class LdapUtil
{
  private static String DEFAULT_CONFIG_FILE_NAME = "cvm.xml";

  
  
// Delete an attribute value in the specified entry.
public  int delLdapAttrValue(String attrValue){
String MY_HOST;
int MY_PORT;
String MGR_DN;
String MGR_PW;
int status=-1;
String ENTRYDN = "cn=666777888,ou=测试子树结点,o=unit,o=example,c=cn";
String ATTR = "idsApp";
LDAPAttribute delAttrIds = null;
LDAPModificationSet mods = new LDAPModificationSet();
delAttrIds = new LDAPAttribute(ATTR, attrValue);
// DELETE names exactly attrValue, so any other idsApp values on the entry are left in place.
mods.add(LDAPModification.DELETE, delAttrIds);
LDAPConnection ld = null;

     try {
		 ld = new LDAPConnection();
		// Setting the JVM property ldap.host points the call at another server; otherwise the
		// built-in default host is used.
		MY_HOST = System.getProperty("ldap.host", "203.0.113.11");
		MY_PORT = 389;
		ld.connect(MY_HOST,MY_PORT);
		MGR_DN  = "cn=admin,o=unit,o=example,c=cn";		
		MGR_PW  = "YOUR_PASSWORD";
		 // The modify below runs under the identity bound here, so this bind must succeed first.
		 ld.authenticate(MGR_DN, MGR_PW);
		ld.modify( ENTRYDN, mods );
		System.out.println("Entry modified");
		status=0;
}
catch( LDAPException e ) {
    // Result codes are only printed; the caller learns of failure only through status.
    if(e.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT )
        System.out.println("Error: No such entry");
    else if(e.getLDAPResultCode() == LDAPException.INSUFFICIENT_ACCESS_RIGHTS )
        System.out.println("Error: Insufficient rights");
    else if(e.getLDAPResultCode() == LDAPException.ATTRIBUTE_OR_VALUE_EXISTS )
        System.out.println("Error: Attribute or value exists");
    else
        System.out.println("Error: " + e.toString());
}
// disconnect with the server
if(ld != null)
{
    // If connect threw, ld exists but is not connected, so disconnect is skipped.
    if(ld.isConnected())
	 {
      try
	  {
         ld.disconnect();
        }
      catch( LDAPException e )
          {
           System.out.println( "Error: " + e.toString() );
          }
	  }
}
// Returns 0 only when modify succeeds; any LDAPException, even for a value that already exists, leaves -1.
return status;
}

// Add an attribute value in the specified entry.
public  int addLdapAttrValue(String attrValue){
String MY_HOST;
int MY_PORT;
String MGR_DN;
String MGR_PW;
int status=-1;
// This entry differs from the one delLdapAttrValue edits, so values added here are not removed
// there.
String ENTRYDN = "cn=7654321,ou=测试子树结点,o=unit,o=example,c=cn";
String ATTR = "idsApp";
LDAPAttribute addAttrIds = null;
LDAPModificationSet mods = new LDAPModificationSet();
addAttrIds = new LDAPAttribute(ATTR, attrValue);
// ADD fails with ATTRIBUTE_OR_VALUE_EXISTS when the entry already holds this value, so status
// stays -1.
mods.add(LDAPModification.ADD, addAttrIds);
LDAPConnection ld = null;

     try {
		 ld = new LDAPConnection();
		MY_HOST = System.getProperty("ldap.host", "203.0.113.11");
		MY_PORT = 389;
		ld.connect(MY_HOST,MY_PORT);
		MGR_DN  = "cn=admin,o=unit,o=example,c=cn";		
		MGR_PW  = "YOUR_PASSWORD";
		 ld.authenticate(MGR_DN, MGR_PW);
		ld.modify( ENTRYDN, mods );
		System.out.println("Entry modified");
		status=0;
}
catch( LDAPException e ) {
    if(e.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT )
        System.out.println("Error: No such entry");
    else if(e.getLDAPResultCode() == LDAPException.INSUFFICIENT_ACCESS_RIGHTS )
        System.out.println("Error: Insufficient rights");
    else if(e.getLDAPResultCode() == LDAPException.ATTRIBUTE_OR_VALUE_EXISTS )
        System.out.println("Error: Attribute or value exists");
    else
        System.out.println("Error: " + e.toString());
}
// disconnect with the server
if(ld != null)
{
    if(ld.isConnected())
	 {
      try
	  {
         ld.disconnect();
        }
      catch( LDAPException e )
          {
           System.out.println( "Error: " + e.toString() );
          }
	  }
}
// Same contract as delete: 0 on success, -1 after any LDAPException.
return status;
}

public static void main(String args[]) throws AccountException
{
	LdapUtil ldap=new LdapUtil();
	
 	int ret=0;
 	String password="2343253534";
	
	Base64.Encoder encoder =Base64.getEncoder();
	
	// getBytes uses the platform charset, but for a string of ASCII digits the bytes, and so the
	// Base64 text, match under common charsets.
	String  encodedPassword= encoder.encodeToString(password.getBytes());
	
	// The stored value has the form prefix:name:Base64, here 04:catest1: followed by the encoded
	// text.
	ret=ldap.addLdapAttrValue("04:catest1:"+encodedPassword);
}

}
