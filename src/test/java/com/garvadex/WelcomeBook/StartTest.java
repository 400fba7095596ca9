package com.garvadex.WelcomeBook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest
{
	@Test
	void startWritesTheConfigAndRegistersBothBookLabels() throws Exception
	{
		assertTrue(config().isFile());
		assertHas(run("console book"), "[console] §9------------------ WelcomeBook v3.7", "/Book delete <name> - Delete an already saved book");
		assertHas(run("join alice", "chat alice /wbook"), "[alice] §cError: You do not have permission to use that command.");
	}
}
