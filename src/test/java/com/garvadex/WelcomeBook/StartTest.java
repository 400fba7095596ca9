/*
 * Checks that start-up writes config.yml and registers /book, including its alias /wbook, which
 * still checks permissions.
 */
package com.garvadex.WelcomeBook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest
{
	@Test
	void startWritesTheConfigAndRegistersBothBookLabels() throws Exception
	{
		assertTrue(config().isFile());
		assertHas(run("op alice", "join alice", "chat alice /book"), "[alice] §9------------------ WelcomeBook v3.7",
			"[alice] §2/Book delete <name> - Delete an already saved book");
		assertHas(run("join bob", "chat bob /wbook"), "[bob] §cError: You do not have permission to use that command.");
	}
}
