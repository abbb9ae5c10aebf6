/*
 * Logs in as member 13800000001 and checks that the main screen starts, the local database holds
 * user 10001, and a member_login request was recorded.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brivivel.fenhong.microshop.Model.User;

import org.junit.Test;

public class StartAndAccountTest extends AppTest {
	@Test
	public void logInFromTheStartReachesTheMainScreen() throws Exception {
		MainActivity main = login("13800000001", "123456");
		assertNotNull(main);
		User u = ((FHApp) main.getApplication()).getdb().findFirst(User.class);
		assertEquals("10001", u.member_id);
		assertEquals("member_login", server.last("member_login").op);
	}
}
