/*
 * Runs the plugin end to end on StandInServer. Each test gets a fresh temporary root whose
 * plugins/BankLoans folder holds the config, language and pdata files, then feeds the server
 * script lines and checks the console text. Files written before start() are what the plugin finds
 * at enable, and files written after a join replace what it made. run() clears the captured
 * console first, so each check sees only the output of its own lines, while start() does not.
 * bank() builds the scene most tests share.
 */
package com.github.syvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class BankLoansTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ByteArrayOutputStream console = new ByteArrayOutputStream();
	StandInServer server;

	/**
	 * Resolves a name such as pdata/ana.yml inside the data folder the tests expect the plugin to
	 * use.
	 */
	File data(String name) {return new File(tmp.getRoot(), "plugins/BankLoans/" + name);}

	void write(String name, String text) throws Exception {
		// Makes the parent folders first, so files can go in before the plugin creates those
		// folders.
		data(name).getParentFile().mkdirs();
		Files.write(data(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String start(String... args) throws Exception {
		// A second start in one test keeps the same root, so files from the first run stay.
		server = new StandInServer(tmp.getRoot(), new PrintStream(console, true, "UTF-8"), args);
		return console.toString("UTF-8");
	}

	String run(String... lines) throws Exception {
		console.reset();
		for (String line : lines) server.run(line);
		return console.toString("UTF-8");
	}

	/**
	 * Reads the file afresh on each call; a missing file loads empty and gives 0 for any getInt.
	 */
	YamlConfiguration pdata(String name) {return YamlConfiguration.loadConfiguration(data("pdata/" + name + ".yml"));}

	/** alice, an op, makes a bank sign at 0 65 1 over its chest at 0 64 1; she stands at 0 64 0. */
	void bank() throws Exception {
		start();
		run("join alice", "op alice", "place alice 0 64 1 CHEST", "sign alice 0 65 1 BankLoans");
	}

	@Test
	public void enableWritesFilesRegistersCommandAndTimer() throws Exception {
		assertTrue(start().contains("[BankLoans] Enabled"));
		assertTrue(data("english.yml").exists());
		assertEquals(5, YamlConfiguration.loadConfiguration(data("config.yml")).getInt("BankLoans.taxesporcent"));
		assertTrue(run("join ana", "cmd ana bnkl").contains("Your loan: $0.00"));
		assertFalse(run("tick 39").contains("Tax charged"));
		assertTrue(run("tick 1").contains("Tax charged to"));
	}

	/**
	 * The empty output for a join shows that none of the plugin runs after a refused enable; with
	 * timetax 0, 100 ticks charge nothing.
	 */
	@Test
	public void enableRefusesWithoutVaultOrEconomyOrTimetax() throws Exception {
		String out = start("--no-vault");
		assertTrue(out.contains("Vault is required.") && out.contains("Disabling BankLoans."));
		assertEquals("", run("join ana"));
		assertTrue(start("--no-economy").contains("An economy plug-in is required."));
		write("config.yml", "BankLoans:\n  timetax: 0\n");
		assertTrue(start().contains("timetax is missing or 0"));
		assertFalse(run("tick 100").contains("Tax charged"));
	}

	/**
	 * spanish.yml has only joinplay1 under languaje, so joinplay2 prints as its
	 * missing-translation marker.
	 */
	@Test
	public void languageFileNamedByConfigWithMissingKeys() throws Exception {
		write("config.yml", "BankLoans:\n  lang: spanish\n");
		write("spanish.yml", "languaje:\n  joinplay1: 'Jugador '\n");
		start();
		assertTrue(run("join ana").contains("Jugador ana(Missing Translation: joinplay2) "));
	}

	@Test
	public void languageFallsBackToKeptEnglishFile() throws Exception {
		write("config.yml", "BankLoans:\n  lang: german\n");
		write("english.yml", "languaje:\n  joinplay1: 'Hello '\n  joinplay2: ' is new.'\n");
		start();
		assertTrue(run("join ana").contains("Hello ana is new."));
	}

	/**
	 * A pendingtax of 30 stays unpaid while the balance is 0; after a deposit of 100, the next
	 * join takes all 30, leaving 70 and pendingtax 0.
	 */
	@Test
	public void joinMakesAccountAndChargesPendingTax() throws Exception {
		start();
		String out = run("join ana");
		assertTrue(out.contains("Player ana joined for the first time.") && out.contains("New bank account: ana"));
		assertTrue(data("pdata/ana.yml").exists());
		run("quit ana");
		write("pdata/ana.yml", "user:\n  pendingtax: 30\n");
		assertFalse(run("join ana", "quit ana").contains("charged"));
		assertEquals(30, pdata("ana").getInt("user.pendingtax"));
		server.economy().depositPlayer("ana", 100);
		out = run("join ana");
		assertTrue(out.contains("Player ana is back.") && out.contains("ana: §9[BankLoans]§b While you were away you were charged 30 in tax."));
		assertEquals(70, server.economy().getBalance("ana"), 0);
		assertEquals(0, pdata("ana").getInt("user.pendingtax"));
	}

	/**
	 * Each failure leaves AIR where the sign was: a non-op gets the permission message, a header
	 * with no chest below gets Chest Not Found, and a header already carrying the colour code is
	 * dropped even over a chest.
	 */
	@Test
	public void bankSignNeedsPermissionChestAndPlainHeader() throws Exception {
		bank();
		assertTrue(run("look 0 65 1").contains("WALL_SIGN §eBank Loans|§e~~~~~~~~~~~~|§fClick to open|"));
		String out = run("join bob", "place bob 3 64 1 CHEST", "sign bob 3 65 1 [BankLoans]", "look 3 65 1");
		assertTrue(out.contains("You have no permission to create a bank.") && out.endsWith("AIR\n"));
		out = run("sign alice 6 65 1 Bank Loans", "look 6 65 1");
		assertTrue(out.contains("Chest Not Found") && out.endsWith("AIR\n"));
		assertTrue(run("place alice 9 64 1 CHEST", "sign alice 9 65 1 §eBank Loans", "look 9 65 1").endsWith("AIR\n"));
	}

	/**
	 * Each click on your own sign flips between the borrow view, which shows the 5000.00 default
	 * limit, and the repay view; bob is turned away while alice holds the sign, and she cannot
	 * open a second bank.
	 */
	@Test
	public void sessionSwitchesBorrowAndRepayForOnePlayer() throws Exception {
		bank();
		String out = run("click alice 0 65 1", "look 0 65 1");
		assertTrue(out.contains("Welcome, alice!") && out.contains("Your balance: $0.00"));
		assertTrue(out.contains("You can borrow|§f$5000.00"));
		assertTrue(run("click alice 0 65 1", "look 0 65 1").contains("You owe|§f$0.00"));
		assertTrue(run("click alice 0 65 1", "look 0 65 1").contains("You can borrow|"));
		assertTrue(run("join bob", "click bob 0 65 1").contains("bob: §9[BankLoans] §fThis bank is in use by another player."));
		assertTrue(run("place alice 3 64 1 CHEST", "sign alice 3 65 1 BankLoans", "click alice 3 65 1").contains("You already have a bank open."));
	}

	/**
	 * Ten diamonds put in before opening stay in the chest; adding 15 makes 25, so the click keeps
	 * 20 as the deposit and hands back 5 with the 3 stone, leaving the chest empty and itemdeposit
	 * at 1.
	 */
	@Test
	public void diamondDepositKeepsTwentyAndGivesBackTheRest() throws Exception {
		bank();
		run("put 0 64 1 DIAMOND 10");
		assertTrue(run("click alice 0 64 1").contains("Open the bank first"));
		run("click alice 0 65 1");
		assertTrue(run("click alice 0 64 1").contains("Put 20 diamonds in this chest"));
		String out = run("put 0 64 1 DIAMOND 15", "put 0 64 1 STONE 3", "click alice 0 64 1", "show alice", "look 0 64 1");
		assertTrue(out.contains("inventory [STONE x3, DIAMOND x5]") && out.endsWith("CHEST []\n"));
		assertEquals(1, pdata("alice").getInt("user.itemdeposit"));
		assertEquals(64, pdata("alice").getInt("locchest.y"));
		// 1728 stone is 27 stacks of 64, a full chest; the second load overflows alice's inventory
		// and lands at her feet, at 0 64 0.
		assertTrue(run("put 0 64 1 STONE 1728", "click alice 0 64 1", "put 0 64 1 STONE 1728", "click alice 0 64 1", "look 0 64 0").contains("AIR, dropped STONE x"));
		out = run("put 0 64 1 DIAMOND 20", "click alice 0 64 1", "look 0 64 1");
		assertTrue(out.contains("Your deposit is already in the bank.") && out.endsWith("CHEST [DIAMOND x20]\n"));
	}

	/**
	 * Before the deposit, any amount asks for diamonds. After it, non-numbers are refused, 2000000
	 * is over the 1000000 cap and 6000 is over the 5000 limit, while 5000 is paid and marks the
	 * sign Max loan reached.
	 */
	@Test
	public void borrowWithinLimitAfterDeposit() throws Exception {
		bank();
		run("click alice 0 65 1");
		assertTrue(run("chat alice 100").contains("Deposit 20 diamonds"));
		run("put 0 64 1 DIAMOND 20", "click alice 0 64 1");
		String out = run("chat alice abc");
		assertTrue(out.contains("That is not a number.") && out.contains("Type only a whole number"));
		assertTrue(run("chat alice 2000000").contains("at most 1000000"));
		assertTrue(run("chat alice 6000").contains("more than your loan limit"));
		out = run("chat alice 5000", "look 0 65 1");
		assertTrue(out.contains("$5000.00 was added") && out.contains("Max loan|§ereached"));
		assertEquals(5000, server.economy().getBalance("alice"), 0);
		assertEquals(5000, pdata("alice").getInt("user.loan"));
	}

	@Test
	public void borrowRefusedWhenLimitIsZero() throws Exception {
		write("config.yml", "BankLoans:\n  maxloanuser: '0'\n  chest-required: false\n");
		bank();
		assertTrue(run("click alice 0 65 1", "chat alice 10").contains("Loans are turned off"));
	}

	/**
	 * After borrowing 1000, 2000 is over the debt; with 900 withdrawn alice has 100, so 500 fails
	 * and 100 is paid, leaving 900 owed; paying that 900 returns the 20 diamonds and zeroes both
	 * loan and itemdeposit.
	 */
	@Test
	public void repayPartThenAllGivesDiamondsBack() throws Exception {
		bank();
		run("click alice 0 65 1", "put 0 64 1 DIAMOND 20", "click alice 0 64 1", "chat alice 1000", "click alice 0 65 1");
		assertTrue(run("chat alice 2000").contains("That is more than you owe."));
		server.economy().withdrawPlayer("alice", 900);
		assertTrue(run("chat alice 500").contains("You do not have enough money."));
		assertTrue(run("chat alice 100", "look 0 65 1").contains("You owe|§f$900.00"));
		assertEquals(0, server.economy().getBalance("alice"), 0);
		server.economy().depositPlayer("alice", 900);
		String out = run("chat alice 900", "show alice");
		assertTrue(out.contains("Your loan is fully repaid.") && out.contains("inventory [DIAMOND x20]"));
		assertEquals(0, pdata("alice").getInt("user.loan"));
		assertEquals(0, pdata("alice").getInt("user.itemdeposit"));
		assertTrue(run("chat alice 0").contains("You have no loan to repay."));
	}

	/**
	 * Measured from the sign block, 2 64 0 is about 2.45 blocks away and keeps the session, while
	 * 4 64 0 is about 4.24 and closes it; quitting closes it too.
	 */
	@Test
	public void sessionEndsWhenWalkingAwayOrQuitting() throws Exception {
		bank();
		run("click alice 0 65 1");
		assertFalse(run("move alice 2 64 0").contains("closed"));
		String out = run("move alice 4 64 0", "look 0 65 1");
		assertTrue(out.contains("the bank is closed.") && out.contains("Click to open|"));
		run("click alice 0 65 1");
		out = run("quit alice", "look 0 65 1");
		assertTrue(out.contains("Player alice left.") && out.contains("Click to open|"));
	}

	/**
	 * bob, not an op, is refused on the sign, the chest and the stone beside the sign, and all
	 * three stay; alice breaking the chest removes sign and chest together, and breaking a lone
	 * bank sign removes it.
	 */
	@Test
	public void bankSignAndChestNeedBreakPermission() throws Exception {
		bank();
		String out = run("place alice 1 65 1 STONE", "join bob", "break bob 0 65 1", "break bob 0 64 1", "break bob 1 65 1", "look 0 65 1", "look 0 64 1", "look 1 65 1");
		// split counts occurrences: three messages give four pieces, because the look output after
		// them keeps the last piece.
		assertEquals(3, out.split("You cannot destroy a bank.").length - 1);
		assertTrue(out.contains("\nWALL_SIGN") && out.contains("\nCHEST") && out.endsWith("STONE\n"));
		out = run("break alice 0 64 1", "look 0 65 1", "look 0 64 1");
		assertTrue(out.contains("BankLoans destroyed") && out.endsWith("AIR\nAIR\n"));
		out = run("place alice 3 64 1 CHEST", "sign alice 3 65 1 BankLoans", "break alice 3 65 1", "look 3 65 1");
		assertTrue(out.contains("Bank destroyed.") && out.endsWith("AIR\n"));
	}

	@Test
	public void chestBesideBankChestIsRefused() throws Exception {
		bank();
		String out = run("place alice 1 64 1 CHEST", "look 1 64 1");
		assertTrue(out.contains("A bank chest cannot be a double chest.") && out.endsWith("AIR\n"));
	}

	/**
	 * With chest-required false, a sign alone makes a bank and a chest later put under it is
	 * refused; stone is allowed there, and a chest under a plain sign stays.
	 */
	@Test
	public void chestUnderBankSignIsDroppedWhenChestsAreOff() throws Exception {
		write("config.yml", "BankLoans:\n  chest-required: false\n");
		start();
		String out = run("join alice", "op alice", "sign alice 0 65 1 BankLoans", "place alice 0 64 1 CHEST", "look 0 64 1");
		assertTrue(out.contains("Bank created.") && out.contains("Bank chests are off") && out.endsWith("AIR\n"));
		out = run("place alice 0 64 1 STONE", "sign alice 3 65 1 Hello", "place alice 3 64 1 CHEST", "look 0 64 1", "look 3 64 1");
		assertTrue(!out.contains("Bank chests are off") && out.endsWith("STONE\nCHEST []\n"));
	}

	/**
	 * ana and bea end online, olga offline, and ghost never joined. At 5%, ana pays 50 plus 10
	 * pending from 100, leaving 40. bea has no money, so her 10 becomes pending silently. olga's
	 * 61.95 is cut to 61, plus 10 pending, making 71. ghost only gets a warning, yet counts among
	 * the 4.
	 */
	@Test
	public void taxChargesOnlineStoresOfflineWarnsUnknown() throws Exception {
		start();
		run("join ana", "quit ana", "join ana", "join olga", "quit olga", "join bea", "quit bea", "join bea");
		write("pdata/ana.yml", "user:\n  loan: 1000\n  pendingtax: 10\n");
		write("pdata/bea.yml", "user:\n  loan: 200\n");
		write("pdata/olga.yml", "user:\n  loan: 1239\n  pendingtax: 10\n");
		write("pdata/ghost.yml", "user:\n  loan: 500\n");
		server.economy().depositPlayer("ana", 100);
		String out = run("tick 40");
		assertTrue(out.contains("ana: §9[BankLoans] §eYou were charged 60 in tax on your loan.") && !out.contains("bea: "));
		assertEquals(40, server.economy().getBalance("ana"), 0);
		assertEquals(0, pdata("ana").getInt("user.pendingtax"));
		assertEquals(10, pdata("bea").getInt("user.pendingtax"));
		assertEquals(71, pdata("olga").getInt("user.pendingtax"));
		assertTrue(out.contains("[WARNING] [BankLoans] Cannot find the player ghost, no tax was charged."));
		assertTrue(out.contains("Tax charged to §b4§a debtors."));
	}

	@Test
	public void taxRateZeroIsAConfigError() throws Exception {
		write("config.yml", "BankLoans:\n  taxesporcent: 0\n");
		write("pdata/ana.yml", "user:\n  loan: 1000\n");
		start();
		assertTrue(run("tick 40").contains("taxesporcent must be more than 0"));
	}

	@Test
	public void infoCommandTellsLoanAndPendingTax() throws Exception {
		start();
		run("join ana");
		write("pdata/ana.yml", "user:\n  loan: 300\n  pendingtax: 15\n");
		String out = run("cmd ana bnkl");
		assertTrue(out.contains("Your loan: $300.00") && out.contains("Pending tax: 15"));
	}

	@Test
	public void disableSaysSo() throws Exception {
		start();
		assertTrue(run("stop").contains("[BankLoans] Disabled"));
	}

	/**
	 * A chest that is not a bank must keep its contents and raise no listener error; lastIndexOf
	 * takes the final look line, so earlier output is ignored.
	 */
	@Test
	public void plainChestOpensUntouched() throws Exception {
		start();
		String out = run("join ana", "place ana 5 64 5 CHEST", "put 5 64 5 STONE 2", "click ana 5 64 5", "look 5 64 5");
		assertEquals("CHEST [STONE x2]\n", out.substring(out.lastIndexOf("CHEST")));
		assertFalse(out.contains("Could not pass event"));
	}
}
