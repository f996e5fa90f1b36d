/*
 * Drives the plug-in through StandInServer one typed line at a time and compares the exact text
 * each player receives, with formatting codes already stripped. Each test starts from a new server
 * with Alice and Bob online, as set up in start. play concatenates the output of several lines, so
 * an expected string lists messages in the order the lines produced them. Timing is tested in
 * ticks, at 1200 per minute.
 */
package me.allenia.vcpeace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.junit.Before;
import org.junit.Test;

// Each command and event of the plug-in, played as typed lines on the stand-in server
public class MainTest {
	private StandInServer server;

	/**
	 * run clears its buffer on every call, so play must add up each line's output itself or
	 * earlier messages would be lost.
	 */
	private String play(String... lines) throws Exception {
		String printed = "";
		for(String line : lines){
			printed += server.run(line);
		}
		return printed;
	}
	@Before
	public void start() throws Exception {
		server = new StandInServer();
		play("join Alice", "join Bob");
	}
	@Test
	public void enableLogsBanner() throws Exception {
		final ArrayList<String> log = new ArrayList<String>();
		// JavaPlugin.getLogger names its logger after the plugin class, so this handler sees what
		// Main logs; it must be attached before the server is built, because the banner is logged
		// in onEnable during construction.
		Logger.getLogger(Main.class.getName()).addHandler(new Handler(){
			public void publish(LogRecord r){
				log.add(r.getMessage());
			}
			public void flush(){
			}
			public void close(){
			}
		});
		server = new StandInServer();
		assertEquals(Arrays.asList("============", "VCPeace", "By: ExampleDev"), log);
	}
	@Test
	public void helpWithOrWithoutArgument() throws Exception {
		String help = play("Alice /peace");
		assertTrue(help.startsWith("[Alice] ==========VCPeace Help==========\n[Alice] /peace help Take a guess, genius.\n"));
		// Seven lines: the header, the help entry checked above, and five more.
		assertEquals(7, help.split("\n").length);
		// Plain /peace and /peace help must print the same screen.
		assertEquals(help, play("Alice /peace help"));
	}
	@Test
	public void info() throws Exception {
		assertEquals("[Alice] VCPeace\n[Alice] By: ExampleDev\n[Alice] Version: 1.0\n", play("Alice /peace info"));
	}
	@Test
	public void requestAndItsMistakes() throws Exception {
		assertEquals("[Alice] Too few arguments.\n[Alice] /peace req <player> <minutes>\n", play("Alice /peace req Bob"));
		assertEquals("[Alice] You will never make peace with yourself. Ever. You hate yourself.\n", play("Alice /peace req Alice 5"));
		assertEquals("[Alice] \"Carol\" is not online.\n", play("Alice /peace req Carol 5"));
		assertEquals("[Alice] Invalid time. Time must be a number.\n", play("Alice /peace req Bob five"));
		// Player lookup falls back to a case-insensitive name prefix, so "alice" resolves to Alice
		// and counts as the sender herself.
		assertEquals("[Alice] You will never make peace with yourself. Ever. You hate yourself.\n", play("Alice /peace req alice 5"));
		// "bo" resolves to Bob by prefix, which is why Bob's accept below succeeds.
		play("Alice /peace req bo 5");
		assertEquals("[Alice] Bob has accepted your peace request.\n[Bob] Peace agreement accepted!\n", play("Bob /peace accept"));
		assertEquals("[Alice] Request sent.\n[Bob] Alice has requested peace with you for 5 minutes.\n"
				+ "[Bob] Use /peace accept  to accept this request.\n", play("Alice /peace req Bob 5"));
	}
	@Test
	public void acceptThenExpire() throws Exception {
		assertEquals("[Bob] You do not have a pending request\n", play("Bob /peace accept"));
		play("Alice /peace req Bob 2");
		assertEquals("[Alice] Bob has accepted your peace request.\n[Bob] Peace agreement accepted!\n", play("Bob /peace accept"));
		// Bob is already at peace with Alice, so both new requests involve someone who has an
		// agreement.
		play("join Carol", "Carol /peace req Bob 1", "Alice /peace req Carol 1");
		// The refusal names the requester, here Carol.
		assertEquals("[Bob] You or \"Carol\" already have a peace agreement.\n", play("Bob /peace accept"));
		assertEquals("[Carol] You or \"Alice\" already have a peace agreement.\n", play("Carol /peace accept"));
		// Two minutes is 2 × 1200 = 2400 ticks, so 2399 ticks must pass silently and the next one
		// triggers expiry.
		assertEquals("", play("wait 2399"));
		assertEquals("[Bob] Your peace agreement with Alice has expired!\n[Alice] Your peace agreement with Bob has expired!\n", play("wait 1"));
		// Once expired, hits do damage again.
		assertEquals("Bob takes damage\n", play("Alice hits Bob"));
	}
	@Test
	public void deny() throws Exception {
		assertEquals("[Bob] You do not have a pending request\n", play("Bob /peace deny"));
		play("Alice /peace req Bob 2");
		// Bob's message comes before Alice's.
		assertEquals("[Bob] Peace agreement denied.\n[Alice] Bob has been denied.\n", play("Bob /peace deny"));
		// A denied request is removed, so nothing is left to accept.
		assertEquals("[Bob] You do not have a pending request\n", play("Bob /peace accept"));
	}
	@Test
	public void endEarlyFromEitherSide() throws Exception {
		play("Alice /peace req Bob 2", "Bob /peace accept");
		assertEquals("[Alice] Too few arguments.\n[Alice] /peace end <player>\n", play("Alice /peace end"));
		assertEquals("[Alice] You do not have a peace agreement with \"Carol\"\n", play("Alice /peace end Carol"));
		assertEquals("[Bob] Alice has requested to end the peace agreement early. Use /peace accept to end the peace agreement.\n"
				+ "[Alice] Request sent.\n", play("Alice /peace end Bob"));
		// accept also confirms an early end.
		assertEquals("[Bob] Peace agreement with Alice ended.\n[Alice] Peace agreement with Bob ended.\n", play("Bob /peace accept"));
		// The end request was consumed, and damage passes again.
		assertEquals("[Bob] You do not have a pending request\nBob takes damage\n", play("Bob /peace accept", "Alice hits Bob"));
		// Either partner may start the early end.
		play("Alice /peace req Bob 2", "Bob /peace accept", "Bob /peace end Alice");
		assertEquals("[Alice] Peace agreement with Bob ended.\n[Bob] Peace agreement with Alice ended.\n", play("Alice /peace accept"));
		// After an early end, the full two minutes pass with no expiry message.
		assertEquals("", play("wait 2400"));
	}
	@Test
	public void damageOnlyCancelledBetweenPartners() throws Exception {
		play("join Carol", "Alice /peace req Bob 2", "Bob /peace accept");
		// The attacker, not the victim, receives the warning.
		assertEquals("[Alice] You have a peace agreement with this player!\nBob takes no damage\n", play("Alice hits Bob"));
		// For shots, the arrow's shooter counts as the attacker, so Bob gets the warning.
		assertEquals("[Bob] You have a peace agreement with this player!\nAlice takes no damage\n", play("Bob shoots Alice"));
		// Carol has no agreement, so damage passes both ways and for either attack.
		assertEquals("Carol takes damage\nCarol takes damage\nAlice takes damage\n", play("Alice hits Carol", "Alice shoots Carol", "Carol hits Alice"));
	}
	@Test
	public void debugDumpOnlyForTheAuthor() throws Exception {
		play("join ExampleDev", "ExampleDev /peace req Bob 3", "Alice /peace req ExampleDev 2", "ExampleDev /peace accept");
		// The dump shows Bob's pending request from ExampleDev with its 3 minutes; Alice's request
		// was consumed by the accept and shows up as the agreement.
		assertEquals("[ExampleDev] Requests:\n[ExampleDev] Bob, ExampleDev\n[ExampleDev] Time:\n[ExampleDev] Bob, 3\n"
				+ "[ExampleDev] Peace:\n[ExampleDev] ExampleDev:Alice\n", play("ExampleDev /peace test"));
		// For anyone else, test is an unknown argument.
		assertTrue(play("Alice /peace test").startsWith("[Alice] Strange argument \"test\"\n"));
	}
	@Test
	public void unknownArgument() throws Exception {
		assertEquals("[Alice] Strange argument \"dance\"\n[Alice] /peace help\n", play("Alice /peace dance"));
	}
}
