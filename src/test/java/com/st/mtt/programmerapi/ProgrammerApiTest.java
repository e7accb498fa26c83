package com.st.mtt.programmerapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The replacement reading the output of the programmer stand-in.
 */
class ProgrammerApiTest {

	private final ProgrammerApi programmerApi = new ProgrammerApi();
	private final List<ProgApiEvent> events = new ArrayList<>();

	ProgrammerApiTest() {
		programmerApi.setProgrammerPathToUse(Paths.get("stubs/programmer/STM32_Programmer_CLI").toAbsolutePath().toString());
		programmerApi.addListener(events::add);
	}

	@Test
	void theVersionComesFromTheVersionOption() {
		assertEquals("2.20.0", programmerApi.getChosenProgrammerVersion());
	}

	@Test
	void progressLinesGiveTheirPercentAndExitZeroSuccess(@TempDir Path folder) throws Exception {
		Path spl = Files.write(folder.resolve("u-boot-spl.stm32"), new byte[1000]);
		programmerApi.executeProgrammingCommand(spl.toString(), "usb1");
		assertEquals(21, events.size());
		for (int i = 0; i < 20; i++) {
			assertEquals(5 * (i + 1), events.get(i).getProgressPercent());
			assertEquals("", events.get(i).getProgrammingResult());
		}
		assertSame("Success", events.get(20).getProgrammingResult());
		assertEquals("", programmerApi.getErrorMessage());
	}

	@Test
	void errorLinesAndAnotherExitCodeGiveAFailure(@TempDir Path folder) {
		Path missing = folder.resolve("u-boot-spl.stm32");
		programmerApi.executeProgrammingCommand(missing.toString(), "usb1");
		assertEquals(1, events.size());
		assertSame("Programming Failed", events.get(0).getProgrammingResult());
		assertEquals("Programming Failed", programmerApi.getProgrammingOutcome());
		assertEquals("Error: Cannot read file " + missing, programmerApi.getErrorMessage());
	}
}
