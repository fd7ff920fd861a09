/*
 * Exercises the /tsar command through a TestHost, which runs a command line, returns the command's
 * integer result and collects what is sent to the host's player. Each test opens its own host in
 * try-with-resources, so placed blocks and flights from one test do not reach the next. The tests
 * cover listing warheads, counting flights, detonating by id, the launch-pad requirement of target
 * and launch, and permission level zero rejecting the operator subcommands.
 */
package nl.fenbera.tsar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import nl.fenbera.tsar.TestHost;
import nl.fenbera.tsar.warhead.Warheads;

import org.junit.jupiter.api.Test;

class TsarCommandTest {

    @Test
    void listPrintsEveryWarheadWithYieldOriginAndCrater() {
        try (TestHost host = new TestHost()) {
            // The result equals the number of warheads listed. Chat gets one header line plus one
            // line per warhead, which is why the next check expects size() + 1.
            assertEquals(Warheads.ALL.size(), host.run("/tsar list"));
            assertEquals(Warheads.ALL.size() + 1, host.player.chat.size());
            // The header states a count of 72 warheads.
            assertEquals("Tsar warheads (72):", host.player.chat.get(0).getString());
            // Each entry line starts with a space and reads id, name, yield, origin in brackets,
            // then crater size.
            assertTrue(host.chat().contains(" little_boy - Little Boy (Hiroshima), 15 kt (United States), crater 15"));
        }
    }

    @Test
    void flightsCountsWhatIsInTheAir() {
        try (TestHost host = new TestHost()) {
            // A fresh host has nothing in the air, so both the result and the reported count are
            // 0.
            assertEquals(0, host.run("/tsar flights"));
            assertEquals("0 missile(s) / V-1(s) in flight", host.chat());
        }
    }

    @Test
    void detonateAnswersUnknownIdsAndDetonatesKnownOnes() {
        try (TestHost host = new TestHost()) {
            // An unknown id returns 0 and points the player to the list. A known id with x y z
            // returns 1 and echoes the name, yield and position.
            assertEquals(0, host.run("/tsar detonate nope"));
            assertEquals("Unknown warhead - see /tsar list", host.chat());
            assertEquals(1, host.run("/tsar detonate davy_crockett 40 64 40"));
            assertTrue(host.chat().contains("Davy Crockett (W54) (20 t) detonated at 40, 64, 40"), host.chat());
            // Negative coordinates are echoed unchanged, as the -50 in the next check shows.
            host.run("/tsar detonate fat_man 100 64 -50");
            assertTrue(host.chat().contains("Fat Man (Nagasaki) (21 kt) detonated at 100, 64, -50"), host.chat());
        }
    }

    @Test
    void targetAndLaunchNeedAPad() {
        try (TestHost host = new TestHost()) {
            // No pad was placed, so both commands return 0 and each adds one line. chat() joins
            // the lines with a newline, giving the two-line expected text.
            assertEquals(0, host.run("/tsar target 1 2 3 4 5 6"));
            assertEquals(0, host.run("/tsar launch 1 2 3"));
            assertEquals("No launch pad at 1, 2, 3\nNo launch pad at 1, 2, 3", host.chat());
        }
    }

    @Test
    void operatorCommandsNeedPermissionLevelTwo() {
        try (TestHost host = new TestHost()) {
            // run(c, 0) runs at permission level 0, and each operator subcommand must return 0
            // there.
            for (String c : new String[] {"/tsar detonate little_boy", "/tsar target 1 2 3 4 5 6", "/tsar launch 1 2 3"})
                assertEquals(0, host.run(c, 0), c);
            // /tsar flights still answers at level 0. Its reply is the last chat line, and nothing
            // was detonated by the rejected commands.
            host.run("/tsar flights", 0);
            assertTrue(host.chat().endsWith("0 missile(s) / V-1(s) in flight"), host.chat());
            assertTrue(!host.chat().contains("detonated"));
        }
    }
}
