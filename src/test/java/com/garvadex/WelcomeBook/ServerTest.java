package com.garvadex.WelcomeBook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the server stand-in with the plug-in from plugin.yml in target/classes, as the start
 * command does with the jar, and types input lines into it.
 */
abstract class ServerTest
{
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private int seen;
	private Server server;

	@BeforeEach
	void start() throws Exception
	{
		server = new Server(new PrintStream(output, true, "UTF-8"));
		server.load(new File("target/classes"), new File(folder, "plugins"));
	}

	@AfterEach
	void stop() throws Exception
	{
		server.stop();
	}

	void restart() throws Exception
	{
		stop();
		start();
	}

	/** Runs the lines and returns all that was printed since the last call. */
	String run(String... lines) throws Exception
	{
		for (String line : lines)
			server.execute(line);
		String all = output.toString("UTF-8");
		String printed = all.substring(seen);
		seen = all.length();
		return printed;
	}

	File config()
	{
		return new File(folder, "plugins/WelcomeBook/config.yml");
	}

	/** Edits config.yml by hand. */
	void edit(String from, String to) throws Exception
	{
		String text = new String(Files.readAllBytes(config().toPath()), UTF_8);
		assertTrue(text.contains(from), text);
		Files.write(config().toPath(), text.replace(from, to).getBytes(UTF_8));
	}

	/** The value at a dotted path of config.yml as saved. */
	Object setting(String path) throws Exception
	{
		Object value = new Yaml().load(new String(Files.readAllBytes(config().toPath()), UTF_8));
		for (String key : path.split("\\."))
			value = ((Map<?, ?>) value).get(key);
		return value;
	}

	static void assertHas(String printed, String... parts)
	{
		for (String part : parts)
			assertTrue(printed.contains(part), "missing \"" + part + "\" in:\n" + printed);
	}

	static void assertLacks(String printed, String part)
	{
		assertFalse(printed.contains(part), "unexpected \"" + part + "\" in:\n" + printed);
	}
}
