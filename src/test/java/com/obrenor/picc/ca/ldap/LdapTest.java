/*
 * Checks LdapUtil's adding and deleting of account values, and AccountHelper's lookups, against
 * the LDAP service that the fixtures start. getLdapInfo turns a settings folder name into an
 * AppAccountInfo. searchEntryStringAttr then lists the values held under a CN, optionally keeping
 * only those that begin with a given application code. The tests change the shared directory, so a
 * value added or deleted in one test stays changed for those that follow.
 */
package com.obrenor.picc.ca.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrenor.Fixtures;
import com.obrenor.picc.ca.Exception.AccountException;
import com.obrenor.picc.ca.account.AccountHelper;
import com.obrenor.picc.ca.info.AppAccountInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LdapTest {
	private AccountHelper helper = new AccountHelper();

	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixtures.standIns();
		// @BeforeClass runs before JUnit creates any test instance, so this property is set before
		// the helper field exists.
		System.setProperty("ldap.host", "127.0.0.1");
	}

	@Test
	public void mainAddsItsValueOnceOnly() throws Exception {
		// main adds a single value under CN 7654321. Adding the same value again gives -1 rather
		// than a duplicate.
		LdapUtil.main(new String[0]);
		AppAccountInfo info = helper.getLdapInfo("");
		assertEquals(Arrays.asList("04:catest1:MjM0MzI1MzUzNA=="), helper.searchEntryStringAttr(info, "7654321"));
		assertEquals(-1, new LdapUtil().addLdapAttrValue("04:catest1:MjM0MzI1MzUzNA=="));
	}

	@Test
	public void deleteRemovesAValueThatIsHeld() throws Exception {
		LdapUtil ldap = new LdapUtil();
		// Deleting gives 0 when the value is held and -1 when it is not, so the second call fails.
		// Afterwards, the CN still exists but holds no values.
		assertEquals(0, ldap.delLdapAttrValue("04:catest0:MTIzNDU2"));
		assertEquals(-1, ldap.delLdapAttrValue("04:catest0:MTIzNDU2"));
		assertTrue(helper.searchEntryStringAttr(helper.getLdapInfo(""), "666777888").isEmpty());
	}

	@Test
	public void searchGivesAllOrOneApplicationsAccounts() throws Exception {
		AppAccountInfo info = helper.getLdapInfo("");
		assertEquals("c=cn", info.getLdapBaseDN());
		// Passing "05" keeps only the value that begins with 05.
		assertEquals(Arrays.asList("04:catest1:MjM0MzI1MzUzNA==", "05:user05:cGFzc3dvcmQ1"),
				helper.searchEntryStringAttr(info, "00A00001"));
		assertEquals(Arrays.asList("05:user05:cGFzc3dvcmQ1"), helper.searchEntryStringAttr(info, "00A00001", "05"));
		try {
			// A CN with no entry raises AccountException rather than returning an empty list.
			helper.searchEntryStringAttr(info, "no-such-cn");
			fail();
		} catch (AccountException expected) {
		}
	}

	@Test
	public void settingsComeFromTheNamedFolder() throws Exception {
		File folder = Files.createTempDirectory("cvm").toFile();
		// The folder's cvm.xml names port 1. getLdapInfo must take the port from that file, and
		// the search is then expected to fail.
		Files.write(new File(folder, "cvm.xml").toPath(), ("<cvm><ldap url=\"127.0.0.1\" port=\"1\" attrName=\"idsApp\""
				+ " baseDN=\"c=cn\" admin=\"cn=admin,o=unit,o=example,c=cn\" password=\"YOUR_PASSWORD\"/></cvm>").getBytes());
		AppAccountInfo info = helper.getLdapInfo(folder.getPath());
		assertEquals(1, info.getPort());
		try {
			helper.searchEntryStringAttr(info, "00A00001");
			fail();
		} catch (AccountException expected) {
		}
	}
}
