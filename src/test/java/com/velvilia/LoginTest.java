package com.velvilia;

import com.velvilia.act.HomePage;
import com.velvilia.db.CigarDb;
import com.velvilia.tools.SystemUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
	@Test
	public void logsInAndLoadsTheMarket() throws Exception {
		HomePage home = login(USER, PWD, MOBILE);
		assertEquals(USER, SystemUtils.userInfo.get("user_id"));
		assertTrue(new CigarDb(home).getTableSize() > 0);
	}
}
