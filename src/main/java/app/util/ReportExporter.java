/*
 * Moves report rows older than 90 days out of the local database into one .xls workbook per
 * machine. The workbooks are built with Apache POI's HSSF API in a folder under the app's external
 * cache directory. deleteExportOldData starts a run: it sets outFolderPath, then walks the tractor
 * and the combine machines flagged for export. For each machine, exportTractor or exportMachine
 * finds that machine's workbook by file name and appends to it, or else builds a fresh one with
 * fixed sheet names. Each report type is then filled through the static write methods, which lay
 * out one block of rows per date key. Cached styles and labels are shared through static fields,
 * and database rows are deleted only after renameXlsFile has written the workbook to disk.
 */
package app.util;

import android.content.Context;

import com.wellatec.jdlinkmobile.R;

import app.database.AcreageDao;
import app.database.CombineAcreageDao;
import app.database.CombineHarvestStore;
import app.database.CombineLocationDao;
import app.database.CombineRepository;
import app.database.CombineSettingsDb;
import app.database.CombineWorkReportDao;
import app.database.EngineUtilizationReportDao;
import app.database.TractorDataRepository;
import app.database.TractorRepository;
import app.database.TractorWorkStore;
import app.model.AcreageRecord;
import app.model.CombineMachine;
import app.model.EngineUtiReport;
import app.model.HarvestReport;
import app.model.LocalizedStrings;
import app.model.Machine;
import app.model.WorkRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * All sheet writers are static and read the static styles and labels declared below. The export
 * flow keeps its per-machine state in the instance fields of the shared exporter. The two machine
 * loops export one machine after another through those same fields.
 */
public class ReportExporter {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	public static final String TAG = "f";

	/**
	 * Shared exporter and the Context used for resources, databases and the cache directory. Every
	 * static method here that reads context, such as buildLocalizedStrings and getExportDirPath,
	 * depends on an exporter having been constructed first.
	 */
	public static ReportExporter instance = null;
	public static Context context = null;

	/**
	 * Export folder path ending in a slash. deleteExportOldData assigns it, and buildOutFilePath
	 * and renameXlsFile then put it directly in front of file names, so it must be set before
	 * either of them runs.
	 */
	public String outFolderPath;
	/**
	 * Eight-character date taken from an existing file's name by extractDateFromFileName. It is
	 * cleared at the start of each machine's export and read by renameXlsFile to build the target
	 * file name.
	 */
	public String oldestDataDate;
	/**
	 * File the current export will newly create, or null when the export appends to a file already
	 * on disk. deleteCurrentFile removes it after an Error or Throwable, so a half-built new
	 * workbook is not left in the folder.
	 */
	public File currentFile;

	/**
	 * Lazily created cell styles and fonts shared by all sheet writers. In POI a style or font
	 * belongs to the workbook that created it, so these caches hold for one workbook at a time and
	 * resetStyles clears them after each machine.
	 */
	public static CellStyle yellowStyle;
	public static CellStyle greenStyle;
	public static CellStyle centerStyle;
	public static CellStyle greyStyle;
	public static Font bFont, smFont;

	/**
	 * Localized column and row labels, loaded once by loadStrings when an exporter is constructed
	 * and read by the static sheet writers; they stay null until then.
	 */
	public static String cumulativeAcre, acreForDay, clockHours, timeLabel, srNo, engOnOff, homeMeterValue, fuelLevelPercent, threshingHours;
	public static String engineHrLabel, rpmBand, dailyLabel, cumulativeLabel, areaLabel, startTime, stopTime, dataNotPresent;
	public static String engOff;

	/**
	 * Returns the one shared exporter, creating it on the first call with the given context. Later
	 * calls never construct again, and the static context is replaced only when it is null, so the
	 * first context passed stays in use.
	 */
	public static ReportExporter getInstance(Context contextl) {
		if (context == null) {
			context = contextl;
		}
		if (instance == null) {
			instance = new ReportExporter(contextl);
		}
		return instance;
	}

	/**
	 * Public, so further instances can be created; each one overwrites the static context and
	 * reloads every label, which changes what all static methods read.
	 */
	public ReportExporter(Context contextl) {
		context = contextl;
		loadStrings();
	}

	/**
	 * Case-insensitive comparison with DateUtils.getTodayDate(), so a date key must use that same
	 * text format to count as today; a null date throws NullPointerException.
	 */
	public static boolean isToday(String date) {
		return date.equalsIgnoreCase(DateUtils.getTodayDate());
	}

	/**
	 * Reads each label from string resources through context, so context must be set first.
	 * stopTime is the only label given as fixed English text instead of a resource.
	 */
	public final void loadStrings() {
		cumulativeAcre = context.getString(R.string.cumu_acre);
		acreForDay = context.getString(R.string.acre_for_d_day);
		timeLabel = context.getString(R.string.time_label);
		srNo = context.getString(R.string.sr_no);
		engOnOff = context.getString(R.string.eng_on_off);
		homeMeterValue = context.getString(R.string.home_meter_value);
		fuelLevelPercent = context.getString(R.string.fuel_lvel_percent);
		threshingHours = context.getString(R.string.threshing_hours);
		startTime = context.getString(R.string.start_time);
		stopTime = "Stop Time";
		areaLabel = context.getString(R.string.area_label);
		clockHours = context.getString(R.string.clock_hours);
		engineHrLabel = context.getString(R.string.engine_hr_label);
		rpmBand = context.getString(R.string.rpm_band);
		dailyLabel = context.getString(R.string.daily_label);
		cumulativeLabel = context.getString(R.string.cumulative_label);
		dataNotPresent = context.getString(R.string.data_not_present);
		engOff = context.getString(R.string.eng_off);
	}

	/**
	 * Drops the cached styles and fonts so the next workbook gets its own; the getters rebuild
	 * them on first use. Both export methods call this at the end of their try block, after the
	 * workbook is saved.
	 */
	public final void resetStyles() {
		greenStyle = null;
		yellowStyle = null;
		greyStyle = null;
		centerStyle = null;
		bFont = null;
		smFont = null;
	}

	/**
	 * Derives a day's engine-off hours from its engine-on hours. For today it is the clock time of
	 * msgTime minus engineOnHours: msgTime 14:30 with 5.5 on-hours gives 14 + 30/60 = 14.5 and a
	 * result of 9.0. For any other date it is 24 minus the on-hours, so 5.5 gives 18.5. The
	 * argument named isToday carries the date string that is compared.
	 */
	public static Double getEngineOffHours(double engineOnHours, String isToday, String msgTime) {
		// Starts at 0.0, so any failure inside the try returns 0.0. Such failures include a null
		// date or a msgTime that does not parse with DateUtils.timePattern.
		Double remainReturnValue = 0.0;
		try {
			Logger.debug(TAG, "in getEngineOffHours. totalUtiHours" + engineOnHours);
			double remainingHours;
			if (isToday(isToday)) {
				Logger.debug(TAG, "in getEngineOffHours.in if(isItToday())");
				double minute, hour;
				SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.timePattern, Locale.getDefault());
				Date timeDate = dateFormat.parse(msgTime);
				Calendar timeCalendar = Calendar.getInstance();
				timeCalendar.setTime(timeDate);

				hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
				minute = timeCalendar.get(Calendar.MINUTE);

				// minute is a double, so the division keeps the fraction: 45 minutes adds 0.75
				// hours.
				double msgHours = hour + minute / 60;
				Logger.debug(TAG, "in getEngineOffHours. hour:" + hour + "    min:" + minute + "    msgHours" + msgHours);
				remainingHours = msgHours - engineOnHours;
			} else {
				Logger.debug(TAG, "in getEngineOffHours.in else of if(isItToday())");
				remainingHours = 24 - engineOnHours;
			}
			Logger.debug(TAG, "in getEngineOffHours. remainReturnValue: " + remainingHours);
			remainReturnValue = remainingHours;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clamps negative results, which occur when the on-hours exceed the elapsed time: 3.0
		// on-hours at 02:00 today gives -1.0, and 0.0 is returned.
		if (remainReturnValue < 0) {
			remainReturnValue = 0.0;
		}
		return remainReturnValue;
	}

	/**
	 * Maps each alert type key in LocalizedStrings.ALERT_TYPES to its label, resolved through the
	 * static context with a fresh LocalizedStrings per key. A repeated key keeps the label of its
	 * last occurrence.
	 */
	public static HashMap<String, String> buildLocalizedStrings() {
		HashMap<String, String> reportMap = new HashMap<>();
		String[] arrLang  = LocalizedStrings.ALERT_TYPES;

		int arrLangLen = arrLang.length;
		String langStr;
		for (int i = 0; i < arrLangLen; i++) {
			langStr = arrLang[i];
			reportMap.put(langStr, new LocalizedStrings().getAlertLabel(context, langStr));
		}
		return reportMap;
	}

	/**
	 * Scans the export folder for a file whose name before the first dot is machineName, an
	 * underscore and exactly eight more characters. It returns that file's full name including the
	 * extension, or null when none matches or the folder cannot be read. The first match in
	 * listFiles order wins.
	 */
	public static String findMachineFileName(String machineName) {
		Logger.verbose(TAG, "in getFileNameStartingWithMachineNameU");
		try {
			if (getExportDirPath() != null) {
				File rootDir = new File(getExportDirPath());
				if (rootDir.exists() && rootDir.isDirectory()) {
					String fileName = "";
					File[] files = rootDir.listFiles();
					// requireNonNull makes an unreadable folder throw, and the catch turns that
					// into a null result.
					for (File file : Objects.requireNonNull(files)) {
						if (file.isFile()) {
							// Only the text before the first dot is compared, so the extension
							// plays no part in matching.
							fileName = file.getName().split("\\.")[0];
							Logger.verbose(TAG, "in getFileNameStartingWithMachineNameU. fileName: " + fileName);
							int machineLen = machineName.length();
							// Length rule: for machine Harv1 (5 characters) the stem must be 5 + 1
							// + 8 = 14 characters, as in Harv1_12345678. Harv1 alone or Harv1_1234
							// do not match.
							if(fileName.startsWith(machineName + "_") && machineLen + 8 + 1 == fileName.length()) {//format: machineName_ddMMyyyy.xls
								Logger.verbose(TAG, "in getFileNameStartingWithMachineNameU. For combine got file: " + machineName);
								return file.getName();
							}
						}
					}
				} else {
					Logger.error(TAG, "rootDirPath not exists or not a directory");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.verbose(TAG, "in getFileNameStartingWithMachineNameU. returning null");
		return null;
	}

	/**
	 * Recovers the date suffix from an existing export file name: Harv1_12345678.xls becomes
	 * 12345678 once .xls and Harv1_ are removed. The suffix is returned only when
	 * DateUtils.formatDateMonthName turns it into a non-empty value. Otherwise, and on a null name
	 * or any exception, null is returned.
	 */
	public final String extractDateFromFileName(String existingName, String machineName) {
		try {
			Logger.info(TAG, "existingName: " + existingName);
			if (existingName != null) {
				String fileNameNoEXT = existingName.replace(".xls", "");
				Logger.info(TAG, "nameWithoutExtension: " + fileNameNoEXT);
				// replace removes every occurrence of the machine name plus underscore, not only
				// the leading one.
				String oldDate = fileNameNoEXT.replace(machineName + "_", "");
				Logger.info(TAG, "oldDate: " + oldDate);
				String mnt = DateUtils.formatDateMonthName(oldDate);
				Logger.info(TAG, "formattedDate: " + mnt);
				if (mnt != null && !mnt.equals("")) {
					return oldDate;
				}
			} else {
				Logger.warn(TAG, "existingName null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Chooses the path to write. It is the existing file when findMachineFileName found one, or
	 * else a provisional machineName.xls in the export folder that renameXlsFile renames after
	 * writing.
	 */
	public final String buildOutFilePath(String existingName, String machineName) {
		String outFilePath;
		if(existingName == null) {
			outFilePath = outFolderPath + machineName + ".xls";
		} else {
			outFilePath = outFolderPath + existingName;
		}

		Logger.info(TAG,"in getOutFilepathForMachine. returning outFilePath:" + outFilePath);
		return outFilePath;
	}

	/**
	 * Base of every cached style: a new style on wb with thin black borders on all four sides.
	 * Each call adds one more style to the workbook, which is why the getters cache their results.
	 */
	public static CellStyle createBorderedStyle(HSSFWorkbook wb) {
		CellStyle style = wb.createCellStyle();
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		return style;
	}

	/**
	 * Bordered, centred style for data cells; it is built once per workbook and then shared by
	 * every data cell.
	 */
	public static CellStyle getCenterStyle(HSSFWorkbook wb) {
		if (centerStyle == null) {
			centerStyle = createBorderedStyle(wb);
			centerStyle.setAlignment(CellStyle.ALIGN_CENTER);
		}
		return centerStyle;
	}

	/**
	 * Bordered, centred style with a solid yellow fill and the bold 9-point smFont, used for
	 * column titles and total values. smFont is shared with getGreyStyle, so whichever of the two
	 * runs first creates it.
	 */
	public static CellStyle getYellowStyle(HSSFWorkbook wb) {
		if (yellowStyle == null) {
			if (smFont == null) {
				smFont = wb.createFont();
				smFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				smFont.setFontHeightInPoints((short) 9);
			}

			yellowStyle = createBorderedStyle(wb);
			yellowStyle.setAlignment(CellStyle.ALIGN_CENTER);

			yellowStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			yellowStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

			yellowStyle.setFont(smFont);
		}
		return yellowStyle;
	}

	/**
	 * Solid green, centred style with the bold 9-point bFont, used for date title rows.
	 */
	public static CellStyle getGreenStyle(HSSFWorkbook wb) {
		if (greenStyle == null) {
			if (bFont == null) {
				bFont = wb.createFont();
				bFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				bFont.setFontHeightInPoints((short) 9);
			}

			greenStyle = createBorderedStyle(wb);
			greenStyle.setAlignment(CellStyle.ALIGN_CENTER);

			greenStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
			greenStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

			greenStyle.setFont(bFont);
		}
		return greenStyle;
	}

	/**
	 * Builds and caches into the same greenStyle field as getGreenStyle, so both return one shared
	 * object within a workbook, created by whichever is called first.
	 */
	public static CellStyle getGreenHeaderStyle(HSSFWorkbook wb) {
		if (greenStyle == null) {
			if (bFont == null) {
				bFont = wb.createFont();
				bFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				bFont.setFontHeightInPoints((short) 9);
			}

			greenStyle = createBorderedStyle(wb);
			greenStyle.setAlignment(CellStyle.ALIGN_CENTER);

			greenStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
			greenStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

			greenStyle.setFont(bFont);
		}
		return greenStyle;
	}

	/**
	 * Style with a 25 percent grey fill and smFont, used for the engine-off cells of the Harvest
	 * Report.
	 */
	public static CellStyle getGreyStyle(HSSFWorkbook wb) {
		if (greyStyle == null) {
			if (smFont == null) {
				smFont = wb.createFont();
				smFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				smFont.setFontHeightInPoints((short) 9);
			}

			greyStyle = createBorderedStyle(wb);
			greyStyle.setAlignment(CellStyle.ALIGN_CENTER);

			greyStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			greyStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);

			greyStyle.setFont(smFont);
		}
		return greyStyle;
	}

	/**
	 * Renames a machine's export files, first in the export folder and then in its Exported
	 * subfolder, from the old machine name to the new one. A file qualifies when its stem before
	 * the first dot is the old name followed by 18 characters: an underscore, eight characters, an
	 * underscore and eight more, as in Harv1_12345678_87654321.
	 */
	public static void renameExportFiles(String oldMachineName, String newMachineName) {
		try {
			Logger.info(TAG, "in renameExportFiles. oldMachineName" + oldMachineName + "...newMachineName:" + newMachineName);

			String notExportedDirPath = getExportDirPath();
			Logger.info(TAG, "in renameExportFiles. notExportedDirPath" + notExportedDirPath);
			// Without a folder path neither pass runs, the Exported one included.
			if (notExportedDirPath == null) {
				Logger.info(TAG, "in renameExportFiles. notExportedDirPath null. so returning");
				return;
			} else {
				File rootDir = new File(notExportedDirPath);
				if (rootDir.exists() && rootDir.isDirectory()) {
					File[] files = rootDir.listFiles();
					// When listFiles returns null the loop throws, and the outer catch ends the
					// method, so the Exported pass is skipped as well.
					for (File file : files) {
						if (file.isFile()) {
							String fileName = file.getName().split("\\.")[0];
							Logger.info(TAG, "in notExportedDirPath. fileName: " + fileName);
							int oldLen = oldMachineName.length();
							// Length rule: old name Harv1 (5 characters) needs a stem of 5 + 18 =
							// 23 characters.
							if(fileName.startsWith(oldMachineName + "_") && oldLen + 1 + 8 + 1 + 8 == fileName.length()) {
								Logger.info(TAG, "in renameExportFiles. got file for " + oldMachineName);
								String oldFileName = file.getName();
								Logger.info(TAG, "in renameExportFiles. oldFileName " + oldFileName);
								// String.replace swaps every occurrence of the old name in the
								// file name, not only the prefix.
								String newFileName = oldFileName.replace(oldMachineName, newMachineName);
								// The rename result is only logged; a failed rename leaves that
								// file unchanged and the loop moves on.
								Logger.info(TAG, "in renameExportFiles. renaming to " + newFileName + " - " + file.renameTo(new File(notExportedDirPath, newFileName)));
							}
						}
					}

				} else {
					Logger.warn(TAG, "rootDirPath not exists or not a directory");
				}
			}

			// same for the "Exported" folder
			notExportedDirPath = notExportedDirPath + "Exported/";
			// The folder path ends in a slash, so appending Exported/ yields the subfolder.
			File rootDir = new File(notExportedDirPath);
			if (rootDir.exists() && rootDir.isDirectory()) {
				File[] files = rootDir.listFiles();
				for (File file : files) {
					if (file.isFile()) {
						String fileName = file.getName().split("\\.")[0];
						Logger.info(TAG, "in notExportedDirPath. fileName: " + fileName);
						int oldLen = oldMachineName.length();
						if(fileName.startsWith(oldMachineName + "_") && oldLen + 1 + 8 + 1 + 8 == fileName.length()) {
							Logger.info(TAG, "in renameExportFiles. got file for " + oldMachineName);
							String oldFileName = file.getName();
							Logger.info(TAG, "in renameExportFiles. oldFileName " + oldFileName);
							String newFileName = oldFileName.replace(oldMachineName, newMachineName);
							Logger.info(TAG, "in renameExportFiles. renaming to " + newFileName + " - " + file.renameTo(new File(notExportedDirPath, newFileName)));
						}
					}
				}

			} else {
				Logger.warn(TAG, "rootDirPath not exists or not a directory");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writes tractor acreage data date wise into the Acreage Report sheet
	 */
	public static boolean writeAcreageSheet(HSSFWorkbook wb, HSSFSheet sheet, HashMap<String, ArrayList<AcreageRecord>> acreageMap, boolean append) {
		buildLocalizedStrings();
		// Dates are written in the key iteration order of the map. exportTractor passes a
		// LinkedHashMap, so this is the order in which the DAO inserted them.
		Object[] dateArr = acreageMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int i = 0; i < dateArr.length; i++) {
			outDateArr[i] = dateArr[i].toString();
			Logger.debug(TAG, "dateArr[" + i + "]: " + outDateArr[i]);
		}

		int rowNum;
		// When appending, writing starts after the last used row of the existing sheet; a fresh
		// sheet starts from row 0.
		if (append) {
			rowNum = sheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isARXlsCreated = false;
		for (int outIndex = 0; outIndex < dateArrSize; outIndex++) {
			String thisDate = outDateArr[outIndex];
			ArrayList<AcreageRecord> thisRecList = acreageMap.get(thisDate);// acreage List for thisDate
			// Each date block skips three rows ahead, leaving blank rows between blocks. On a
			// fresh sheet the first title lands on row 3, its totals on row 4, the column titles
			// on row 5 and the records from row 6.
			rowNum = rowNum + 2 + 1;
			try {
				HSSFRow titleRow = sheet.createRow(rowNum);
				HSSFCell titleCell = titleRow.createCell(0);
				// Cells 1 to 5 get the green style too, so the merged title over columns 0 to 5
				// shows green across its whole width.
				for (int i = 1; i < 6; i++) {// for green background of total row
					HSSFCell filler = titleRow.createCell(i);
					filler.setCellStyle(getGreenHeaderStyle(wb));
				}
				titleCell.setCellStyle(getGreenHeaderStyle(wb));
				titleCell.setCellValue(DateUtils.formatDateMonthName(thisDate));
				sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 5));
				rowNum++;

				HSSFRow acrTotalRow = sheet.createRow(rowNum);

				HSSFCell acrCumuLabel = acrTotalRow.createCell(0);
				// Cell 1 is created so the label region merged over columns 0 to 1 has a cell
				// beneath it.
				acrTotalRow.createCell(1);

				acrCumuLabel.setCellStyle(getGreenHeaderStyle(wb));
				acrCumuLabel.setCellValue(cumulativeAcre);
				sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 1));

				// Left empty here and filled from the first record's cumulative acreage once the
				// records are read.
				HSSFCell cumuActualValue = acrTotalRow.createCell(2);
				cumuActualValue.setCellStyle(getYellowStyle(wb));

				HSSFCell acrDailyLabel = acrTotalRow.createCell(3);
				acrDailyLabel.setCellStyle(getGreenHeaderStyle(wb));//blank cell
				HSSFCell acrDailyValue = acrTotalRow.createCell(4);
				acrDailyValue.setCellStyle(getGreenHeaderStyle(wb));
				acrDailyValue.setCellValue(acreForDay);
				// Receives the day's acreage sum after the record loop.
				HSSFCell acrDailyActualValue = acrTotalRow.createCell(5);
				acrDailyActualValue.setCellStyle(getYellowStyle(wb));
				rowNum++;

				// row for titles of columns
				HSSFRow accreTitlesRow = sheet.createRow(rowNum);

				//----write column titles into row-------
				String[] acrTitles = new String[6];
				acrTitles[0] = srNo;
				acrTitles[1] = startTime;
				acrTitles[2] = stopTime;
				acrTitles[3] = clockHours;
				acrTitles[4] = engineHrLabel;
				acrTitles[5] = areaLabel;

				for (int cellIndex = 0; cellIndex < 6; cellIndex++) {
					HSSFCell cell = accreTitlesRow.createCell(cellIndex);
					String acrTitle = "";
					//write column titles-----------
					switch (cellIndex) {
						case 0:
							acrTitle = acrTitles[0];
							break;
						case 1:
							acrTitle = acrTitles[1];
							break;
						case 2:
							acrTitle = acrTitles[2];
							break;
						case 3:
							acrTitle = acrTitles[3];
							break;
						case 4:
							acrTitle = acrTitles[4];
							break;
						case 5:
							acrTitle = acrTitles[5];
							break;
					}
					cell.setCellStyle(getYellowStyle(wb));
					cell.setCellValue(acrTitle);
				}
				//--------------

				if (thisRecList != null && thisRecList.size() > 0) {
					double acreageSum = 0;
					for (int recIndex = 0; recIndex < thisRecList.size(); recIndex++) {

						AcreageRecord acreageRecordTemp = thisRecList.get(recIndex);
						rowNum++;
						HSSFRow acreageRow = sheet.createRow(rowNum);

						for (int cellIndex = 0; cellIndex < 6; cellIndex++) {
							HSSFCell cell = acreageRow.createCell(cellIndex);
							//write data into cell --------
							switch (cellIndex) {
								case 0:
									cell.setCellValue(recIndex + 1);
									// Only the first record's cumulative acreage is shown for the
									// day.
									if (recIndex == 0) {
										cumuActualValue.setCellValue(acreageRecordTemp.getCumulativeAcre());
									}
									break;
								case 1:
									cell.setCellValue(DateUtils.formatTime12h(acreageRecordTemp.getStartTime()));
									break;
								case 2:
									cell.setCellValue(DateUtils.formatTime12h(acreageRecordTemp.getStopTime()));
									break;
								case 3:
									// Clock hours come from DateUtils.getTimeDifference, applied
									// to the start and stop date and time.
									cell.setCellValue(DateUtils.getTimeDifference(acreageRecordTemp.getStartDate(), acreageRecordTemp.getStartTime(), acreageRecordTemp.getStopDate(), acreageRecordTemp.getStopTime()));
									break;
								case 4:
									cell.setCellValue(acreageRecordTemp.getEngineHours());
									break;
								case 5:
									cell.setCellValue(acreageRecordTemp.getAcre());
									break;
							}//switch
							//--------------
							cell.setCellStyle(getCenterStyle(wb));
						}//for

						//sum to add in Acreage column of last row
						try {
							// The acre text is written as it is. For the daily total it is parsed,
							// and a value that does not parse is left out of the sum instead of
							// failing the day. Acres 1.5 and 2.25 give a daily sum of 3.75.
							acreageSum += Double.parseDouble(acreageRecordTemp.getAcre());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}//for
					acrDailyActualValue.setCellValue(acreageSum);
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					rowNum++;
					// With no records for the date, a single row under the column titles states
					// that data is not present.
					HSSFRow wrNoReportRow = sheet.createRow(rowNum);
					HSSFCell noReportCell = wrNoReportRow.createCell(0);
					for (int i = 1; i < 6; i++) {
						HSSFCell filler = wrNoReportRow.createCell(i);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 6));
				}
				isARXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isARXlsCreated = false;
			}
		}//for

		return isARXlsCreated;
	}

	/**
	 * writes combine harvest data date wise into the Harvest Report sheet
	 */
	public static boolean writeHarvestCombined(HSSFWorkbook wb, HSSFSheet sheet, LinkedHashMap<String, ArrayList<HarvestReport>> machineMap, boolean append) {
		Logger.info(TAG, "in createHRXlsForCombine");

		int rowNum;
		Object[] dateArr = machineMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int j = 0; j < dateArr.length; j++) {
			outDateArr[j] = dateArr[j].toString();
			Logger.info(TAG, "dateArr[" + j + "]: " + outDateArr[j]);
		}

		// When appending to a workbook that has no Harvest Report sheet, the sheet is created here
		// and used for the rest of this method.
		if (append) {
			if (sheet == null) {
				Logger.error(TAG, "in createHRXlsForCombine. Harvest Report sheet absent, so creating");
				sheet = wb.createSheet("Harvest Report");
			}
			rowNum = sheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isHRXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];

			// Each date block starts two rows after the previous one. On a fresh sheet the title
			// is row 2, the engine-off header row 3, the column header row 4 and the five summary
			// rows 5 to 9.
			rowNum = rowNum + 2;

			try {
				// write into Harvest Report sheet
				ArrayList<HarvestReport> recordList = machineMap.get(thisDate);
				writeTitleRow(wb, sheet, rowNum, 5, thisDate);
				rowNum += 1;

				writeEngOffTimeHeader(wb, sheet, rowNum);
				if (recordList != null && recordList.size() > 0) {
					// Only the first report of the date is written; any further reports in the
					// list are ignored.
					HarvestReport reportObj = recordList.get(0);

					rowNum += 1;

					writeHarvestHeader(wb, sheet, rowNum, reportObj);
					rowNum += 1;

					// writeHoursSummary returns the index of the last row it wrote, so the next
					// date's step of two leaves one blank row between blocks.
					rowNum = writeHoursSummary(wb, sheet, rowNum, reportObj);
				} else {
					Logger.warn(TAG, "in else. data not present for " + thisDate);
					rowNum += 1;
					HSSFRow wrNoReportRow = sheet.createRow(rowNum);
					HSSFCell noReportCell = wrNoReportRow.createCell(0);
					for (int j = 1; j < 5; j++) {
						HSSFCell filler = wrNoReportRow.createCell(j);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				}
				isHRXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isHRXlsCreated = false;
			}
		}
		return isHRXlsCreated;
	}

	/**
	 * sets Eng off titles in Harvest Report sheet
	 * @param wb
	 * @param wSheet
	 * @param rowNum
	 */
	public static int writeEngOffTimeHeader(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum) {
		// Writes the first header row of a harvest block. Column 0 holds the grey engine-off
		// label, Today is merged over columns 1 and 2, and Cumulative over columns 3 and 4. It
		// returns rowNum unchanged, and callers advance the row themselves.
		HSSFRow wrHrReportRow = wSheet.createRow(rowNum);
		HSSFCell wrHrReportHeader = wrHrReportRow.createCell(0);

		wrHrReportHeader.setCellValue("Eng off Time");
		wrHrReportHeader.setCellStyle(getGreyStyle(wb));

		HSSFCell wrHrReportTitle = wrHrReportRow.createCell(1);
		wrHrReportTitle.setCellStyle(getYellowStyle(wb));
		wrHrReportRow.createCell(2).setCellStyle(getYellowStyle(wb));
		wrHrReportTitle.setCellValue("Today");
		wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 1, 2));

		HSSFCell wrReportCumuHeader = wrHrReportRow.createCell(3);
		wrReportCumuHeader.setCellStyle(getYellowStyle(wb));
		wrHrReportRow.createCell(4).setCellStyle(getYellowStyle(wb));
		wrReportCumuHeader.setCellValue("Cumulative");
		wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 3, 4));

		return rowNum;
	}

	/**
	 * Second header row of a harvest block. Column 0 holds the engine-off hours from
	 * HarvestReport.getEngOffHours in the grey style, and the other four columns hold the time and
	 * distance titles for today and for the totals. Returns rowNum unchanged.
	 */
	public static int writeHarvestHeader(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, HarvestReport reportObj) {
		HSSFRow wrHrReportRow = wSheet.createRow(rowNum);
		HSSFCell wrHrReportHeader = wrHrReportRow.createCell(0);

		wrHrReportHeader.setCellStyle(getGreyStyle(wb));
		wrHrReportHeader.setCellValue(HarvestReport.getEngOffHours(reportObj));

		HSSFCell cellTodayDistance = wrHrReportRow.createCell(1);
		cellTodayDistance.setCellStyle(getYellowStyle(wb));
		cellTodayDistance.setCellValue("Today Time");

		HSSFCell cellTodayTime = wrHrReportRow.createCell(2);
		cellTodayTime.setCellStyle(getYellowStyle(wb));
		cellTodayTime.setCellValue("Today Distance");

		HSSFCell cellTotalHour = wrHrReportRow.createCell(3);
		cellTotalHour.setCellStyle(getYellowStyle(wb));
		cellTotalHour.setCellValue("Total Hour");

		HSSFCell cellTotalDistance = wrHrReportRow.createCell(4);
		cellTotalDistance.setCellStyle(getYellowStyle(wb));
		cellTotalDistance.setCellValue("Total Distance");

		return rowNum;
	}

	/**
	 * Writes five rows starting at rowNum (Wait, Harvesting, Maneuvering, Transport and a total
	 * row) and returns the index of the last one, rowNum + 4. The columns are activity, today's
	 * hours, today's distance, total hours and total distance. Wait has no distance, so its
	 * distance cells show three dashes.
	 */
	public static int writeHoursSummary(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, HarvestReport reportObj) {
		CellStyle centerStyle = getCenterStyle(wb);
		HSSFRow waitingRow = wSheet.createRow(rowNum);

		HSSFCell cellWaitTitle = waitingRow.createCell(0);
		cellWaitTitle.setCellStyle(centerStyle);
		cellWaitTitle.setCellValue("Wait");

		HSSFCell cellWaitTodayTime = waitingRow.createCell(1);
		cellWaitTodayTime.setCellStyle(centerStyle);
		cellWaitTodayTime.setCellValue(reportObj.getWaitHours());

		HSSFCell cellWaitTodayDistance = waitingRow.createCell(2);
		cellWaitTodayDistance.setCellStyle(centerStyle);
		cellWaitTodayDistance.setCellValue("---");

		HSSFCell cellWaitTotalTime = waitingRow.createCell(3);
		cellWaitTotalTime.setCellStyle(centerStyle);
		cellWaitTotalTime.setCellValue(reportObj.getWaitTime());

		HSSFCell cellWaitTotalDistance = waitingRow.createCell(4);
		cellWaitTotalDistance.setCellStyle(centerStyle);
		cellWaitTotalDistance.setCellValue("---");

		rowNum = rowNum + 1;
		HSSFRow havestingRow = wSheet.createRow(rowNum);

		HSSFCell cellHarvestTitle = havestingRow.createCell(0);
		cellHarvestTitle.setCellStyle(centerStyle);
		cellHarvestTitle.setCellValue("Harvesting");

		HSSFCell cellHarvestTodayTime = havestingRow.createCell(1);
		cellHarvestTodayTime.setCellStyle(centerStyle);
		cellHarvestTodayTime.setCellValue(reportObj.getHarvestHours());

		HSSFCell cellHarvestTodayDistance = havestingRow.createCell(2);
		cellHarvestTodayDistance.setCellStyle(centerStyle);
		cellHarvestTodayDistance.setCellValue(reportObj.getHarvestDistance());

		HSSFCell cellHarvestTotalHour = havestingRow.createCell(3);
		cellHarvestTotalHour.setCellStyle(centerStyle);
		cellHarvestTotalHour.setCellValue(reportObj.getHarvestTime());

		HSSFCell cellHarvestTotalDistance = havestingRow.createCell(4);
		cellHarvestTotalDistance.setCellStyle(centerStyle);
		cellHarvestTotalDistance.setCellValue(reportObj.getHarvestTotalDistance());

		rowNum = rowNum + 1;
		HSSFRow maneuveringRow = wSheet.createRow(rowNum);

		HSSFCell cellManeuverTitle = maneuveringRow.createCell(0);
		cellManeuverTitle.setCellStyle(centerStyle);
		cellManeuverTitle.setCellValue("Maneuvering");

		HSSFCell cellManeuverTodayTime = maneuveringRow.createCell(1);
		cellManeuverTodayTime.setCellStyle(centerStyle);
		cellManeuverTodayTime.setCellValue(reportObj.getManuHours());

		HSSFCell cellManeuverTodayDistance = maneuveringRow.createCell(2);
		cellManeuverTodayDistance.setCellStyle(centerStyle);
		cellManeuverTodayDistance.setCellValue(reportObj.getManuDistance());

		HSSFCell cellManeuverTotalHour = maneuveringRow.createCell(3);
		cellManeuverTotalHour.setCellStyle(centerStyle);
		cellManeuverTotalHour.setCellValue(reportObj.getManuTime());

		HSSFCell cellManeuverTotalDistance = maneuveringRow.createCell(4);
		cellManeuverTotalDistance.setCellStyle(centerStyle);
		cellManeuverTotalDistance.setCellValue(reportObj.getManeuverTotalDistance());

		rowNum = rowNum + 1;
		HSSFRow transportRow = wSheet.createRow(rowNum);

		HSSFCell cellTransportTitle = transportRow.createCell(0);
		cellTransportTitle.setCellStyle(centerStyle);
		cellTransportTitle.setCellValue("Transport");

		HSSFCell cellTransportTodayDistance = transportRow.createCell(1);
		cellTransportTodayDistance.setCellStyle(centerStyle);
		cellTransportTodayDistance.setCellValue(reportObj.getTransportHours());

		HSSFCell cellTransportTodayTime = transportRow.createCell(2);
		cellTransportTodayTime.setCellStyle(centerStyle);
		cellTransportTodayTime.setCellValue(reportObj.getTransportDistance());

		HSSFCell cellTransportTotalHour = transportRow.createCell(3);
		cellTransportTotalHour.setCellStyle(centerStyle);
		cellTransportTotalHour.setCellValue(reportObj.getTransportTime());

		HSSFCell cellTransportTotalDistance = transportRow.createCell(4);
		cellTransportTotalDistance.setCellStyle(centerStyle);
		cellTransportTotalDistance.setCellValue(reportObj.getTransportTotalDistance());

		rowNum = rowNum + 1;
		HSSFRow vehicleDistanceRow = wSheet.createRow(rowNum);

		HSSFCell cellDistanceTitle = vehicleDistanceRow.createCell(0);
		cellDistanceTitle.setCellStyle(centerStyle);
		cellDistanceTitle.setCellValue("Total Vehicle/Hour Distance");

		// Today's total hours add all four activities: harvest 2.5, maneuvering 0.5, transport 1.0
		// and wait 0.25 give 4.25. A value that is null or not numeric throws out of this method.
		// The caller's catch then marks that date as failed, and the rows already written stay in
		// the sheet.
		double todayHourVal = Double.parseDouble(reportObj.getHarvestHours()) + Double.parseDouble(reportObj.getManuHours()) + Double.parseDouble(reportObj.getTransportHours()) + Double.parseDouble(reportObj.getWaitHours());

		HSSFCell cellVehicleTodayTime = vehicleDistanceRow.createCell(1);
		cellVehicleTodayTime.setCellStyle(centerStyle);
		cellVehicleTodayTime.setCellValue(todayHourVal);

		// Distances add only the three moving activities, since waiting has no distance.
		double todayDistanceVal = Double.parseDouble(reportObj.getHarvestDistance()) + Double.parseDouble(reportObj.getManuDistance()) + Double.parseDouble(reportObj.getTransportDistance());

		HSSFCell cellVehicleTodayDistance = vehicleDistanceRow.createCell(2);
		cellVehicleTodayDistance.setCellStyle(centerStyle);
		cellVehicleTodayDistance.setCellValue(todayDistanceVal);

		double totalHourVal = Double.parseDouble(reportObj.getHarvestTime()) + Double.parseDouble(reportObj.getManuTime()) + Double.parseDouble(reportObj.getTransportTime()) + Double.parseDouble(reportObj.getWaitTime());

		HSSFCell cellVehicleTotalHour = vehicleDistanceRow.createCell(3);
		cellVehicleTotalHour.setCellStyle(centerStyle);
		cellVehicleTotalHour.setCellValue(totalHourVal);

		double totalDistanceVal = Double.parseDouble(reportObj.getHarvestTotalDistance()) + Double.parseDouble(reportObj.getManeuverTotalDistance()) + Double.parseDouble(reportObj.getTransportTotalDistance());

		HSSFCell cellVehicleTotalDistance = vehicleDistanceRow.createCell(4);
		cellVehicleTotalDistance.setCellStyle(centerStyle);
		cellVehicleTotalDistance.setCellValue(totalDistanceVal);

		return rowNum;
	}

	// date title row for Acreage Report, always merged over 6 columns
	public static HSSFRow writeAcreageTitleRow(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, int cellsCount, String thisDate, HSSFRow row) {
		HSSFRow dateRow = wSheet.createRow(rowNum);
		HSSFCell dateCell = dateRow.createCell(0);
		for (int j = 1; j < cellsCount; j++) {
			HSSFCell cell = dateRow.createCell(j);
			cell.setCellStyle(getGreenStyle(wb));
		}
		dateCell.setCellStyle(getGreenStyle(wb));
		dateCell.setCellValue(DateUtils.formatDateMonthName(thisDate));
		wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 5));
		return dateRow;
	}

	// column titles row for Acreage Report
	public static void writeAcreageHeaderColumns(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, int cellsCount) {
		HSSFRow titlesRow = wSheet.createRow(rowNum);
		for (int cellIndex = 0; cellIndex < cellsCount; cellIndex++) {
			HSSFCell cell = titlesRow.createCell(cellIndex);
			switch (cellIndex) {
				case 0:
					cell.setCellValue(srNo);
					break;
				case 1:
					cell.setCellValue(startTime);
					break;
				case 2:
					cell.setCellValue(stopTime);
					break;
				case 3:
					cell.setCellValue(clockHours);
					break;
				case 4:
					cell.setCellValue(engineHrLabel);
					break;
				case 5:
					cell.setCellValue(areaLabel);
					break;
			}
			cell.setCellStyle(getYellowStyle(wb));
		}
	}

	// for Harvest Report------------------
	public static int writeTitleRow(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, int mergeRange, String thisDate) {
		HSSFRow dateRow = wSheet.createRow(rowNum);
		HSSFCell dateCell = dateRow.createCell(0);
		for (int j = 1; j < mergeRange; j++) {
			HSSFCell cell = dateRow.createCell(j);
			cell.setCellStyle(getGreenStyle(wb));
		}
		dateCell.setCellStyle(getGreenStyle(wb));
		String monthName = DateUtils.formatDateMonthName(thisDate);
		dateCell.setCellValue(monthName);
		wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, mergeRange - 1));

		return rowNum;
	}

	// Work report sheet-------------------------
	public static void writeWorkHeaderColumns(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, int cellsCount) {
		Logger.info(TAG, "in createWRHeaderColumns");
		HSSFRow wrHeaderRow = wSheet.createRow(rowNum);

		// write column titles------------
		String[] wrTitles = new String[5];
		wrTitles[0] = srNo;
		wrTitles[1] = engOnOff;
		wrTitles[2] = timeLabel;
		wrTitles[3] = homeMeterValue;
		wrTitles[4] = threshingHours;
		//-------------

		for (int cellIndex = 0; cellIndex < cellsCount + 1; cellIndex++) {
			HSSFCell cell = wrHeaderRow.createCell(cellIndex);
			// write column titles-----------
			switch (cellIndex) {
				case 0:
					cell.setCellValue(wrTitles[0]);
					break;
				case 1:
					cell.setCellValue(wrTitles[1]);
					break;
				case 2:
					cell.setCellValue(wrTitles[2]);
					break;
				case 3:
					cell.setCellValue(wrTitles[3]);
					break;
				case 4:
					cell.setCellValue(wrTitles[4]);
					break;
			}
			cell.setCellStyle(getYellowStyle(wb));
		}
		//--------------

	}

	/**
	 * The merge runs from column 0 to mergeValue inclusive, so the value 4 covers the five work
	 * report columns.
	 */
	public static HSSFRow writeWorkReportTitle(HSSFWorkbook wb, HSSFSheet wSheet, int rowNum, int mergeValue, String thisDate) {
		HSSFRow wrDateRow = wSheet.createRow(rowNum);
		HSSFCell wrDateHeader = wrDateRow.createCell(0);
		for (int j = 1; j < mergeValue; j++) {
			HSSFCell cell = wrDateRow.createCell(j);
			cell.setCellStyle(getGreenStyle(wb));
		}
		wrDateHeader.setCellStyle(getGreenStyle(wb));
		String monthName = DateUtils.formatDateMonthName(thisDate);
		wrDateHeader.setCellValue(monthName);
		wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, mergeValue));
		return wrDateRow;
	}

	/**
	 * writes combine work records date wise into the Work Report sheet
	 */
	public static boolean writeWorkReportCombined(HSSFWorkbook wb, HSSFSheet wSheet, LinkedHashMap<String, ArrayList<WorkRecord>> machineMap, boolean append) {
		Logger.info(TAG, "in createWRXlsForCombine");

		int rowNum;
		Object[] dateArr = machineMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int j = 0; j < dateArr.length; j++) {
			outDateArr[j] = dateArr[j].toString();
			Logger.info(TAG, "dateArr[" + j + "]: " + outDateArr[j]);
		}

		// When appending to a workbook that has no Work Report sheet, the sheet is created here.
		if (append) {
			if (wSheet == null) {
				Logger.error(TAG, "in createWRXlsForCombine. Work Report sheet absent, so creating");
				wSheet = wb.createSheet("Work Report");
			}
			rowNum = wSheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isWRXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];
			// Two-row step per date: on a fresh sheet the title is row 2, the column titles row 3
			// and the records from row 4.
			rowNum = rowNum + 2;
			ArrayList<WorkRecord> recordList = machineMap.get(thisDate);
			try {
				// write date title
				HSSFRow wrDateRow = writeWorkReportTitle(wb, wSheet, rowNum, 4, thisDate);
				rowNum++;

				// write column titles
				writeWorkHeaderColumns(wb, wSheet, rowNum, 4);

				if (recordList != null && recordList.size() > 0) {
					for (int recIndex = 0; recIndex < recordList.size(); recIndex++) {

						WorkRecord workRecordTemp = recordList.get(recIndex);
						rowNum++;
						HSSFRow wrRow = wSheet.createRow(rowNum);

						for (int cellIndex = 0; cellIndex < 5; cellIndex++) {
							HSSFCell cell = wrRow.createCell(cellIndex);

							//write data into cell --------
							switch (cellIndex) {
								case 0:
									cell.setCellValue(recIndex + 1);
									break;
								case 1:
									// Engine status 1 is shown as Engine On; any other value, 0
									// included, is shown as Engine Off.
									if (workRecordTemp.getEngineStatus() == 1) {
										cell.setCellValue("Engine On");
									} else {
										cell.setCellValue("Engine Off");
									}
									break;
								case 2:
									cell.setCellValue(DateUtils.formatTime12h(workRecordTemp.getTime()));
									break;
								case 3:
									cell.setCellValue(workRecordTemp.getHourMeter());
									break;
								case 4:
									cell.setCellValue(workRecordTemp.getThreshingHours());
									break;
							}
							//--------------
							cell.setCellStyle(getCenterStyle(wb));
						}
					}
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					// With no records for the date, a single row under the column titles states
					// that data is not present.
					rowNum++;
					HSSFRow wrNoReportRow = wSheet.createRow(rowNum);
					HSSFCell noReportCell = wrNoReportRow.createCell(0);
					for (int j = 1; j < 4; j++) {
						HSSFCell filler = wrNoReportRow.createCell(j);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				}
				isWRXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isWRXlsCreated = false;
			}
		}//for

		return isWRXlsCreated;
	}

	/**
	 * writes tractor work records date wise into the Work Report sheet
	 */
	public static boolean writeWorkReportSheet(HSSFWorkbook wb, HSSFSheet wSheet, HashMap<String, ArrayList<WorkRecord>> machineMap, boolean append) {
		buildLocalizedStrings();
		Object[] dateArr = machineMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int i = 0; i < dateArr.length; i++) {
			outDateArr[i] = dateArr[i].toString();
			Logger.debug(TAG, "dateArr[" + i + "]: " + outDateArr[i]);
		}

		int rowNum;
		if (append) {
			rowNum = wSheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isWRXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];
			rowNum = rowNum + 2;
			ArrayList<WorkRecord> recordList = machineMap.get(thisDate);
			try {
				HSSFRow wrHeaderRow = wSheet.createRow(rowNum);
				HSSFCell wrHeaderCell = wrHeaderRow.createCell(0);

				// write date title
				for (int j = 1; j < 4; j++) {
					HSSFCell headerFiller = wrHeaderRow.createCell(j);
					headerFiller.setCellStyle(getGreenHeaderStyle(wb));
				}
				wrHeaderCell.setCellStyle(getGreenHeaderStyle(wb));
				String monthName = DateUtils.formatDateMonthName(thisDate);
				wrHeaderCell.setCellValue(monthName);

				// The merge spans columns 0 to 4 across the five work columns, and cells 0 to 3
				// carry the green style.
				wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				rowNum++;

				// write column titles
				HSSFRow wrTitlesRow = wSheet.createRow(rowNum);

				for (int cellIndex = 0; cellIndex < 5; cellIndex++) {
					HSSFCell cell = wrTitlesRow.createCell(cellIndex);
					String wrTitle = "";
					switch (cellIndex) {
						case 0:
							wrTitle = srNo;
							break;
						case 1:
							wrTitle = engOnOff;
							break;
						case 2:
							wrTitle = timeLabel;
							break;
						case 3:
							wrTitle = homeMeterValue;
							break;
						case 4:
							// Tractor work rows show fuel level in column 4, where the combine
							// sheet shows threshing hours.
							wrTitle = fuelLevelPercent;
							break;
					}
					cell.setCellStyle(getYellowStyle(wb));
					cell.setCellValue(wrTitle);
				}
				if (recordList != null && recordList.size() > 0) {
					for (int recIndex = 0; recIndex < recordList.size(); recIndex++) {
						WorkRecord workRecordTemp = recordList.get(recIndex);

						rowNum++;
						HSSFRow wrRow = wSheet.createRow(rowNum);

						for (int cellIndex = 0; cellIndex < 5; cellIndex++) {
							HSSFCell cell = wrRow.createCell(cellIndex);

							switch (cellIndex) {
								case 0:
									cell.setCellValue(recIndex + 1);
									break;
								case 1:
									// Engine status 1 is shown as Engine On; any other value is
									// shown as Engine Off.
									if (workRecordTemp.getEngineStatus() == 1) {
										cell.setCellValue("Engine On");
									} else {
										cell.setCellValue("Engine Off");
									}
									break;
								case 2:
									cell.setCellValue(DateUtils.formatTime12h(workRecordTemp.getTime()));
									break;
								case 3:
									cell.setCellValue(workRecordTemp.getHourMeter());
									break;
								case 4:
									cell.setCellValue(workRecordTemp.getFuelLevel());
									break;
							}
							cell.setCellStyle(getCenterStyle(wb));
						}
					}
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					rowNum++;
					HSSFRow wrNoReportRow = wSheet.createRow(rowNum);
					HSSFCell noReportCell = wrNoReportRow.createCell(0);
					for (int j = 1; j < 4; j++) {
						HSSFCell filler = wrNoReportRow.createCell(j);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				}
				isWRXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isWRXlsCreated = false;
			}
		}//for

		return isWRXlsCreated;
	}

	/**
	 * writes combine acreage data date wise into the Acreage Report sheet
	 * @param wb
	 * @param wSheet
	 * @param acreageMap
	 * @param append
	 */
	public static boolean writeAcreageCombined(HSSFWorkbook wb, HSSFSheet wSheet, LinkedHashMap<String, ArrayList<AcreageRecord>> acreageMap, boolean append) {
		Logger.info(TAG, "in createARXlsForCombine");
		int rowNum;
		Object[] dateArr = acreageMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int i = 0; i < dateArr.length; i++) {
			outDateArr[i] = dateArr[i].toString();
			Logger.info(TAG, "dateArr[" + i + "]: " + outDateArr[i]);
		}
		// When appending to a workbook that has no Acreage Report sheet, the sheet is created
		// here.
		if (append) {
			if (wSheet == null) {
				Logger.error(TAG, "in createARXlsForCombine. Acreage Report sheet absent, so creating");
				wSheet = wb.createSheet("Acreage Report");
			}
			rowNum = wSheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isARXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];
			ArrayList<AcreageRecord> recordList = acreageMap.get(thisDate);// acreage List for thisDate
			// Three-row step per date, the same layout as in writeAcreageSheet: title, totals row,
			// column titles, then records.
			rowNum = rowNum + 2 + 1;
			try {
				// write date title
				writeAcreageTitleRow(wb, wSheet, rowNum, 6, thisDate, null);
				rowNum++;

				// write cumulative acreage
				HSSFRow totalAcRow = wSheet.createRow(rowNum);
				HSSFCell cumuAcreLabel = totalAcRow.createCell(0);
				totalAcRow.createCell(1);
				cumuAcreLabel.setCellStyle(getGreenStyle(wb));
				cumuAcreLabel.setCellValue(cumulativeAcre);
				wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 1));

				HSSFCell cumuAcreValueCell = totalAcRow.createCell(2);
				cumuAcreValueCell.setCellStyle(getYellowStyle(wb));

				// write Acre for day label
				HSSFCell dailyAcreLabel = totalAcRow.createCell(3);
				dailyAcreLabel.setCellStyle(getGreenStyle(wb));

				// write Acre for day value
				HSSFCell dailyAcreValueCell = totalAcRow.createCell(4);
				dailyAcreValueCell.setCellStyle(getGreenStyle(wb));
				dailyAcreValueCell.setCellValue(acreForDay);

				HSSFCell actualAcreValueCell = totalAcRow.createCell(5);
				actualAcreValueCell.setCellStyle(getYellowStyle(wb));
				rowNum++;

				//write column titles
				writeAcreageHeaderColumns(wb, wSheet, rowNum, 6);

				if (recordList != null && recordList.size() > 0) {
					double acreSum = 0;
					for (int recIndex = 0; recIndex < recordList.size(); recIndex++) {

						AcreageRecord acreageRecordTemp = recordList.get(recIndex);
						rowNum++;
						HSSFRow acreageRow = wSheet.createRow(rowNum);

						for (int cellIndex = 0; cellIndex < 6; cellIndex++) {
							HSSFCell cell = acreageRow.createCell(cellIndex);
							//write data into cell --------
							switch (cellIndex) {
								case 0:
									cell.setCellValue(recIndex + 1);
									// Only the first record's cumulative acreage is shown in the
									// totals row.
									if(recIndex == 0) {
										cumuAcreValueCell.setCellValue(acreageRecordTemp.getCumulativeAcre());
									}
									break;
								case 1:
									cell.setCellValue(DateUtils.formatTime12h(acreageRecordTemp.getStartTime()));
									break;
								case 2:
									cell.setCellValue(DateUtils.formatTime12h(acreageRecordTemp.getStopTime()));
									break;
								case 3:
									cell.setCellValue(DateUtils.getTimeDifference(acreageRecordTemp.getStartDate(), acreageRecordTemp.getStartTime(), acreageRecordTemp.getStopDate(), acreageRecordTemp.getStopTime()));
									break;
								case 4:
									cell.setCellValue(acreageRecordTemp.getEngineHours());
									break;
								case 5:
									cell.setCellValue(acreageRecordTemp.getAcre());
									break;
							}
							cell.setCellStyle(getCenterStyle(wb));
						}

						//sum to add in Acreage column of last row
						try {
							// A value that does not parse is left out of the daily sum; the text
							// in the cell is written unchanged either way.
							acreSum += Double.parseDouble(acreageRecordTemp.getAcre());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					actualAcreValueCell.setCellValue(acreSum);
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					rowNum++;
					HSSFRow wrNoReportRow = wSheet.createRow(rowNum);
					HSSFCell noReportCell = wrNoReportRow.createCell(0);
					for (int j = 1; j < 6; j++) {
						HSSFCell filler3 = wrNoReportRow.createCell(j);
						filler3.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					wSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 6));
				}
				isARXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isARXlsCreated = false;
			}
		}//for

		return isARXlsCreated;
	}

	/**
	 * writes combine engine utilization data date wise into the Engine Utilization sheet
	 */
	public static boolean writeEngineUtilCombined(HSSFWorkbook wb, HSSFSheet sheet, LinkedHashMap<String, ArrayList<EngineUtiReport>> machineDateWiseMap, boolean append) {
		Logger.info(TAG, "in createEUXlsForCombine");

		int rowNum;
		Object[] dateArr = machineDateWiseMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int i = 0; i < dateArr.length; i++) {
			outDateArr[i] = dateArr[i].toString();
			Logger.info(TAG, "dateArr[" + i + "]: " + outDateArr[i]);
		}

		// When appending to a workbook that has no Engine Utilization sheet, the sheet is created
		// here.
		if (append) {
			if (sheet == null) {
				Logger.error(TAG, "in createEUXlsForCombine. Engine Utilization sheet absent, so creating");
				sheet = wb.createSheet("Engine Utilization");
			}
			rowNum = sheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isEUXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];
			// Two-row step per date. On a fresh sheet the title is row 2, the column titles row 3,
			// the engine-off row 4 and the four band rows 5 to 8.
			rowNum = rowNum + 2;
			ArrayList<EngineUtiReport> thisEuList = machineDateWiseMap.get(thisDate);
			try {
				// create row
				HSSFRow titleRow = sheet.createRow(rowNum);
				HSSFCell titleCell = titleRow.createCell(0);
				for (int j = 1; j < 4; j++) {//fills green till total
					HSSFCell cell = titleRow.createCell(j);
					cell.setCellStyle(getGreenStyle(wb));
				}
				titleCell.setCellStyle(getGreenStyle(wb));
				String monthName = DateUtils.formatDateMonthName(thisDate);
				titleCell.setCellValue(monthName);
				// The title is merged over the four utilization columns, 0 to 3.
				sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 3));
				rowNum++;

				// write columns title
				HSSFRow euTitlesRow = sheet.createRow(rowNum);

				for (int cellIndex = 0; cellIndex < 4; cellIndex++) {
					HSSFCell cell = euTitlesRow.createCell(cellIndex);
					String wrTitle = "";
					switch (cellIndex) {
						case 0:
							wrTitle = srNo;
							break;
						case 1:
							wrTitle = rpmBand;
							break;
						case 2:
							wrTitle = dailyLabel;
							break;
						case 3:
							wrTitle = cumulativeLabel;
							break;
					}
					cell.setCellStyle(getYellowStyle(wb));
					cell.setCellValue(wrTitle);
				}

				if (thisEuList != null && thisEuList.size() > 0) {
					// take stye
					CellStyle centerStyle;
					centerStyle = getCenterStyle(wb);

					//----populate data from euArrayList into row----
					EngineUtiReport reportObj = thisEuList.get(0);

					rowNum++;
					HSSFRow engineOffRow = sheet.createRow(rowNum);
					HSSFCell offHred = engineOffRow.createCell(0);
					offHred.setCellStyle(centerStyle);
					// Serial numbers are written as text: 1 for the engine-off row and 2 to 5 for
					// the bands.
					offHred.setCellValue("1");

					HSSFCell offLabel = engineOffRow.createCell(1);
					offLabel.setCellStyle(centerStyle);
					offLabel.setCellValue(engOff);

					HSSFCell engOffValue = engineOffRow.createCell(2);
					engOffValue.setCellStyle(centerStyle);
					// Engine-off hours come from the report itself and are shown to one decimal in
					// the device's default locale. So 3.46 becomes 3.5, or 3,5 in a locale that
					// writes decimals with a comma.
					engOffValue.setCellValue(String.format(Locale.getDefault(), "%.1f", reportObj.getEngOffHoursDaily(reportObj)));
					HSSFCell myRequiredEmptyCell = engineOffRow.createCell(3);
					myRequiredEmptyCell.setCellStyle(centerStyle);
					rowNum++;
					HSSFRow band1Row = sheet.createRow(rowNum);
					HSSFCell cell1 = band1Row.createCell(0);
					cell1.setCellStyle(centerStyle);
					cell1.setCellValue("2");

					HSSFCell range1Cell = band1Row.createCell(1);
					range1Cell.setCellStyle(centerStyle);
					// The combine has four fixed RPM bands. Column 2 holds each band's hours and
					// column 3 its percent value.
					range1Cell.setCellValue("0-900 RPM");

					HSSFCell hours1Cell = band1Row.createCell(2);
					hours1Cell.setCellStyle(centerStyle);
					hours1Cell.setCellValue(reportObj.getBandHours1());

					HSSFCell fuel1Cell = band1Row.createCell(3);
					fuel1Cell.setCellStyle(centerStyle);
					fuel1Cell.setCellValue(reportObj.getBandPercent1());
					rowNum++;

					HSSFRow band2Row = sheet.createRow(rowNum);
					HSSFCell cell2 = band2Row.createCell(0);
					cell2.setCellStyle(centerStyle);
					cell2.setCellValue("3");

					HSSFCell range2Cell = band2Row.createCell(1);
					range2Cell.setCellStyle(centerStyle);
					range2Cell.setCellValue("900-1500 RPM");

					HSSFCell hours2Cell = band2Row.createCell(2);
					hours2Cell.setCellStyle(centerStyle);
					hours2Cell.setCellValue(reportObj.getBandHours2());

					HSSFCell fuel2Cell = band2Row.createCell(3);
					fuel2Cell.setCellStyle(centerStyle);
					fuel2Cell.setCellValue(reportObj.getBandPercent2());
					rowNum++;

					HSSFRow band3Row = sheet.createRow(rowNum);
					HSSFCell cell3 = band3Row.createCell(0);
					cell3.setCellStyle(centerStyle);
					cell3.setCellValue("4");

					HSSFCell range3Cell = band3Row.createCell(1);
					range3Cell.setCellStyle(centerStyle);
					range3Cell.setCellValue("1500-2000 RPM");

					HSSFCell hours3Cell = band3Row.createCell(2);
					hours3Cell.setCellStyle(centerStyle);
					hours3Cell.setCellValue(reportObj.getBandHours3());

					HSSFCell fuel3Cell = band3Row.createCell(3);
					fuel3Cell.setCellStyle(centerStyle);
					fuel3Cell.setCellValue(reportObj.getBandPercent3());
					rowNum++;

					HSSFRow band4Row = sheet.createRow(rowNum);
					HSSFCell cell5 = band4Row.createCell(0);
					cell5.setCellStyle(centerStyle);
					cell5.setCellValue("5");

					HSSFCell range4Cell = band4Row.createCell(1);
					range4Cell.setCellStyle(centerStyle);
					range4Cell.setCellValue("2000-3000 RPM");

					HSSFCell hours4Cell = band4Row.createCell(2);
					hours4Cell.setCellStyle(centerStyle);
					hours4Cell.setCellValue(reportObj.getBandHours4());

					HSSFCell fuel4Cell = band4Row.createCell(3);
					fuel4Cell.setCellStyle(centerStyle);
					fuel4Cell.setCellValue(reportObj.getBandPercent4());
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					rowNum++;
					HSSFRow euNoReportRow = sheet.createRow(rowNum);
					HSSFCell noReportCell = euNoReportRow.createCell(0);
					for (int j = 1; j < 4; j++) {
						HSSFCell filler = euNoReportRow.createCell(j);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				}
				isEUXlsCreated = true;
			} catch (Exception e) {
				e.printStackTrace();
				isEUXlsCreated = false;
			}
		}//for
		return isEUXlsCreated;
	}

	/**
	 * writes tractor engine utilization data date wise into the Engine Utilization sheet
	 * @param wb
	 * @param euSheet
	 * @param machineDateWiseMap
	 * @param append
	 */
	public static boolean writeEngineUtilSheet(HSSFWorkbook wb, HSSFSheet euSheet, HashMap<String, ArrayList<EngineUtiReport>> machineDateWiseMap, boolean append) {
		buildLocalizedStrings();
		Object[] dateArr = machineDateWiseMap.keySet().toArray();
		int dateArrSize = dateArr.length;
		String[] outDateArr = new String[dateArrSize];
		for (int i = 0; i < dateArr.length; i++) {
			outDateArr[i] = dateArr[i].toString();
			Logger.debug(TAG, "dateArr[" + i + "]: " + outDateArr[i]);
		}

		int rowNum;
		if (append) {
			// When appending, writing starts after the last used row of the existing sheet.
			rowNum = euSheet.getLastRowNum() + 1;
		} else {
			rowNum = 0;
		}

		boolean isEUXlsCreated = false;
		for (int i = 0; i < dateArrSize; i++) {
			String thisDate = outDateArr[i];
			rowNum = rowNum + 2;
			ArrayList<EngineUtiReport> thisEuList = machineDateWiseMap.get(thisDate);

			try {
				// create row
				HSSFRow titleRow = euSheet.createRow(rowNum);
				HSSFCell titleCell = titleRow.createCell(0);
				for (int j = 1; j < 4; j++) {
					HSSFCell cell = titleRow.createCell(j);
					cell.setCellStyle(getGreenHeaderStyle(wb));
				}
				titleCell.setCellStyle(getGreenHeaderStyle(wb));
				String monthName = DateUtils.formatDateMonthName(thisDate);
				titleCell.setCellValue(monthName);
				euSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 3));
				rowNum++;

				//write column titles------
				HSSFRow euTitlesRow = euSheet.createRow(rowNum);

				for (int cellIndex = 0; cellIndex < 4; cellIndex++) {
					HSSFCell cell = euTitlesRow.createCell(cellIndex);
					String wrTitle = "";

					switch (cellIndex) {
						case 0:
							wrTitle = srNo;
							break;
						case 1:
							wrTitle = rpmBand;
							break;
						case 2:
							wrTitle = dailyLabel;
							break;
						case 3:
							wrTitle = cumulativeLabel;
							break;
					}
					cell.setCellStyle(getYellowStyle(wb));
					cell.setCellValue(wrTitle);
				}
				//-------------------------

				if (thisEuList != null && thisEuList.size() > 0) {
					// take stye
					CellStyle centerStyle;
					centerStyle = getCenterStyle(wb);

					//----populate data from euArrayList into row----
					EngineUtiReport reportObj = thisEuList.get(0);
					Double sumHours;
					String hoursOfRange1, hoursOfRange2, hoursOfRange3, hoursOfRange4, hoursOfRange5, hoursOfRange6, hoursOfRange7;
					hoursOfRange1 = reportObj.getBandHours1();
					hoursOfRange2 = reportObj.getBandHours2();
					hoursOfRange3 = reportObj.getBandHours3();
					hoursOfRange4 = reportObj.getBandHours4();
					hoursOfRange5 = reportObj.getBandHours5();
					hoursOfRange6 = reportObj.getBandHours6();
					hoursOfRange7 = reportObj.getBandHours7();
					// sumHours stays null when any of the seven band hours is null or fails to
					// parse, and the engine-off cell is then written as an empty string.
					sumHours = null;
					try {
						// Example: band hours 0.5, 1.0, 2.0, 1.5, 0.5, 0.5 and 0.5 add up to 6.5
						// engine-on hours.
						sumHours = Double.parseDouble(hoursOfRange1) + Double.parseDouble(hoursOfRange2) + Double.parseDouble(hoursOfRange3) + Double.parseDouble(hoursOfRange4) + Double.parseDouble(hoursOfRange5) + Double.parseDouble(hoursOfRange6) + Double.parseDouble(hoursOfRange7);
					} catch (Exception e) {
						e.printStackTrace();
					}

					rowNum++;
					HSSFRow engineOffRow = euSheet.createRow(rowNum);
					HSSFCell offHred = engineOffRow.createCell(0);
					offHred.setCellStyle(centerStyle);
					offHred.setCellValue("1");

					HSSFCell offLabel = engineOffRow.createCell(1);
					offLabel.setCellStyle(centerStyle);
					offLabel.setCellValue(engOff);

					HSSFCell engOffValue = engineOffRow.createCell(2);
					engOffValue.setCellStyle(centerStyle);
					// For a past date, 6.5 on-hours gives 24 - 6.5 = 17.5, written as 17.50 with
					// two decimals. For today, the clock time of the report's time value is used
					// instead of 24.
					engOffValue.setCellValue(sumHours == null ? "" : String.format(Locale.getDefault(), "%.2f", getEngineOffHours(sumHours,thisDate,reportObj.getTime())));
					HSSFCell myRequiredEmptyCell = engineOffRow.createCell(3);
					myRequiredEmptyCell.setCellStyle(centerStyle);

					rowNum++;
					HSSFRow band1Row = euSheet.createRow(rowNum);
					HSSFCell cell1 = band1Row.createCell(0);
					cell1.setCellStyle(centerStyle);
					cell1.setCellValue("2");

					HSSFCell range1Cell = band1Row.createCell(1);
					range1Cell.setCellStyle(centerStyle);
					// The tractor has seven fixed RPM bands, numbered 2 to 8 after the engine-off
					// row.
					range1Cell.setCellValue("0-750 RPM");

					HSSFCell hours1Cell = band1Row.createCell(2);
					hours1Cell.setCellStyle(centerStyle);
					hours1Cell.setCellValue(reportObj.getBandHours1());

					HSSFCell fuel1Cell = band1Row.createCell(3);
					fuel1Cell.setCellStyle(centerStyle);
					fuel1Cell.setCellValue(reportObj.getBandPercent1());

					rowNum++;
					HSSFRow band2Row = euSheet.createRow(rowNum);
					HSSFCell cell2 = band2Row.createCell(0);
					cell2.setCellStyle(centerStyle);
					cell2.setCellValue("3");

					HSSFCell range2Cell = band2Row.createCell(1);
					range2Cell.setCellStyle(centerStyle);
					range2Cell.setCellValue("750-1000 RPM");

					HSSFCell hours2Cell = band2Row.createCell(2);
					hours2Cell.setCellStyle(centerStyle);
					hours2Cell.setCellValue(reportObj.getBandHours2());

					HSSFCell fuel2Cell = band2Row.createCell(3);
					fuel2Cell.setCellStyle(centerStyle);
					fuel2Cell.setCellValue(reportObj.getBandPercent2());

					rowNum++;
					HSSFRow band3Row = euSheet.createRow(rowNum);
					HSSFCell cell3 = band3Row.createCell(0);
					cell3.setCellStyle(centerStyle);
					cell3.setCellValue("4");

					HSSFCell range3Cell = band3Row.createCell(1);
					range3Cell.setCellStyle(centerStyle);
					range3Cell.setCellValue("1000-1250 RPM");

					HSSFCell hours3Cell = band3Row.createCell(2);
					hours3Cell.setCellStyle(centerStyle);
					hours3Cell.setCellValue(reportObj.getBandHours3());

					HSSFCell fuel3Cell = band3Row.createCell(3);
					fuel3Cell.setCellStyle(centerStyle);
					fuel3Cell.setCellValue(reportObj.getBandPercent3());

					rowNum++;
					HSSFRow band4Row = euSheet.createRow(rowNum);
					HSSFCell cell4 = band4Row.createCell(0);
					cell4.setCellStyle(centerStyle);
					cell4.setCellValue("5");

					HSSFCell range4Cell = band4Row.createCell(1);
					range4Cell.setCellStyle(centerStyle);
					range4Cell.setCellValue("1250-1500 RPM");

					HSSFCell hours4Cell = band4Row.createCell(2);
					hours4Cell.setCellStyle(centerStyle);
					hours4Cell.setCellValue(reportObj.getBandHours4());

					HSSFCell fuel4Cell = band4Row.createCell(3);
					fuel4Cell.setCellStyle(centerStyle);
					fuel4Cell.setCellValue(reportObj.getBandPercent4());

					rowNum++;
					HSSFRow band5Row = euSheet.createRow(rowNum);
					HSSFCell cell5 = band5Row.createCell(0);
					cell5.setCellStyle(centerStyle);
					cell5.setCellValue("6");

					HSSFCell range5Cell = band5Row.createCell(1);
					range5Cell.setCellStyle(centerStyle);
					range5Cell.setCellValue("1500-1750 RPM");

					HSSFCell hours5Cell = band5Row.createCell(2);
					hours5Cell.setCellStyle(centerStyle);
					hours5Cell.setCellValue(reportObj.getBandHours5());

					HSSFCell fuel5Cell = band5Row.createCell(3);
					fuel5Cell.setCellStyle(centerStyle);
					fuel5Cell.setCellValue(reportObj.getBandPercent5());

					rowNum++;
					HSSFRow band6Row = euSheet.createRow(rowNum);
					HSSFCell cell6 = band6Row.createCell(0);
					cell6.setCellStyle(centerStyle);
					cell6.setCellValue("7");

					HSSFCell range6Cell = band6Row.createCell(1);
					range6Cell.setCellStyle(centerStyle);
					range6Cell.setCellValue("1750-2000 RPM");

					HSSFCell hours6Cell = band6Row.createCell(2);
					hours6Cell.setCellStyle(centerStyle);
					hours6Cell.setCellValue(reportObj.getBandHours6());

					HSSFCell fuel6Cell = band6Row.createCell(3);
					fuel6Cell.setCellStyle(centerStyle);
					fuel6Cell.setCellValue(reportObj.getBandPercent6());

					rowNum++;
					HSSFRow band7Row = euSheet.createRow(rowNum);
					HSSFCell cell7 = band7Row.createCell(0);
					cell7.setCellStyle(centerStyle);
					cell7.setCellValue("8");

					HSSFCell range7Cell = band7Row.createCell(1);
					range7Cell.setCellStyle(centerStyle);
					range7Cell.setCellValue("2000-3000 RPM");

					HSSFCell hours7Cell = band7Row.createCell(2);
					hours7Cell.setCellStyle(centerStyle);
					hours7Cell.setCellValue(reportObj.getBandHours7());

					HSSFCell fuel7Cell = band7Row.createCell(3);
					fuel7Cell.setCellStyle(centerStyle);
					fuel7Cell.setCellValue(reportObj.getBandPercent7());
				} else {
					Logger.warn(TAG, "data not present for " + thisDate);
					rowNum++;
					HSSFRow euNoReportRow = euSheet.createRow(rowNum);
					HSSFCell noReportCell = euNoReportRow.createCell(0);
					for (int j = 1; j < 4; j++) {
						HSSFCell filler = euNoReportRow.createCell(j);
						filler.setCellStyle(getCenterStyle(wb));
					}
					noReportCell.setCellValue(dataNotPresent);
					noReportCell.setCellStyle(getCenterStyle(wb));
					euSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));
				}
				isEUXlsCreated = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isEUXlsCreated = false;
			}
		}//for

		return isEUXlsCreated;
	}

	/**
	 * Writes the workbook to outFilePath first and only then renames it, since the rename acts on
	 * the file already on disk. The target is outFolderPath + existingName + "_" + oldestDataDate
	 * + ".xls", and exportMachine passes the machine name as existingName. For an appended file
	 * the target equals the current path, e.g. Harv1_12345678.xls keeps its name. Returns false
	 * when the workbook could not be written, so the caller keeps the rows.
	 */
	public final boolean renameXlsFile(HSSFWorkbook wb, String outFilePath, boolean append, String existingName, File file2Rename) {
		Logger.info(TAG, "in renameXlsFile. oldestDataDate(from file name): " + oldestDataDate);
		try {
			//saving the new xls----
			try (FileOutputStream outFileStream = new FileOutputStream(outFilePath)) {
				wb.write(outFileStream);
			}
			Logger.info(TAG, outFilePath + " excel file has been generated");

			boolean resultRename;
			String newPath;
			if (!append) {// when fresh file created
				Logger.info(TAG, "in if in renameXlsFile");
				newPath = outFolderPath + existingName + "_" + oldestDataDate + ".xls";
				// The rename result is only logged. Once the write has succeeded, true is returned
				// whether or not the rename did.
				resultRename = file2Rename.renameTo(new File(newPath));
				Logger.info(TAG, "in renameXlsFile. in if. renameStr: " + resultRename);
			} else {
				Logger.info(TAG, "in else in renameXlsFile");
				newPath = outFolderPath + existingName + "_" + oldestDataDate + ".xls";
				resultRename = file2Rename.renameTo(new File(newPath));
				Logger.info(TAG, "in renameXlsFile. in else. resultRename: " + resultRename);
			}
			Logger.info(TAG, "in renameXlsFile. outFilePath old name:" + outFilePath);
			Logger.info(TAG, "in renameXlsFile. " + newPath + " excel file has been generated");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts an export run: it sets outFolderPath, creates the export folder when it is missing,
	 * then exports tractors before combines. A null folder path throws NullPointerException out of
	 * this method, since the requireNonNull call sits outside any try.
	 */
	public void deleteExportOldData() {
		Logger.info(TAG, "in deleteExportOldData");
		outFolderPath = getExportDirPath();

		File rootDir = new File(Objects.requireNonNull(outFolderPath));
		if (!rootDir.exists()) {
			Logger.info(TAG, "directory not exist, so creating");
			// mkdir creates only the last folder level; its result is logged and the exports run
			// either way.
			boolean resultCreate = rootDir.mkdir();
			Logger.info(TAG, "resultCreate: " + resultCreate);
		}

		moveOldTractorData();
		moveOldCombineData();
	}

	/**
	 * gets combine machines from DB and exports the old data of machines marked old into xls files
	 */
	public final void moveOldCombineData() {
		Logger.info(TAG, "in moveNDaysOlderCombineDataToXls");
		try {
			CombineRepository combineRepo = CombineRepository.getInstance(context);
			ArrayList<Machine> machinesList = combineRepo.getAll();
			if (machinesList != null) {
				// Location rows older than 90 days are purged once per run, before any machine is
				// exported.
				deleteOldMachineLocation();

				for (Machine thisMachine : machinesList) {
					// Only machines whose export flag equals 1 are exported.
					if(thisMachine.getExport() == 1) {
						exportMachine(thisMachine);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "in catch Exception");
			e.printStackTrace();
		} catch (Error er) {
			Logger.error(TAG, "in catch Error");
			deleteCurrentFile();
		} catch (Throwable t) {
			Logger.error(TAG, "in catch Throwable");
			deleteCurrentFile();
		}
	}

	/**
	 * Deletes the new file the most recently started export pointed at. Does nothing when no export
	 * has started or that export appends to an existing file.
	 */
	public final void deleteCurrentFile() {
		Logger.info(TAG, "in deleteFile");
		try {
			if (currentFile != null) {
				// File.delete returns false when nothing exists at the path, for example when the
				// failure came before the workbook was written.
				boolean resultDel = currentFile.delete();
				Logger.info(TAG, "in deleteFile. isDeleted: " + resultDel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports the old report data of a combine machine into its xls file and deletes the exported rows from DB
	 *
	 * @param machine: Machine whose old data needs to export
	 */
	public final void exportMachine(Machine machine) {
		// Per-machine flow: locate or create the workbook, then for each report type read rows
		// older than 90 days and write them. Each report type has its own try, so a failure in one
		// does not stop the others. The file is saved only when at least one sheet received data,
		// and only once it is saved are this machine's rows of each such sheet deleted.
		Logger.info(TAG, "in exportMachine");
		try {
			// Reset for each machine, so a date taken from the previous machine's file cannot end
			// up in this machine's file name.
			oldestDataDate = null;
			String machineName = machine.getName();

			String existingName = findMachineFileName(machineName);
			String outFilePath = buildOutFilePath(existingName, machineName);

			File file = new File(outFilePath);
			// Set before any writing, so after an Error deleteCurrentFile can remove a newly
			// created file but never one that already existed.
			currentFile = file.exists() ? null : file;

			HSSFWorkbook wb;
			HSSFSheet harvestReportSheet = null;

			HSSFSheet euSheet;
			HSSFSheet wrSheet;
			HSSFSheet acreageSheet;

			boolean append = false;
			if (file.exists()) {
				Logger.info(TAG, "in exportMachine. XLS file already exists, needed append");
				append = true;
				// For an existing file, the eight-character date in its name is kept for the
				// rename.
				oldestDataDate = extractDateFromFileName(existingName, machineName);
			}

			if (append) {
				// The existing workbook is read fully into memory. A sheet missing from it comes
				// back null from getSheet, and the combined writers create it when appending.
				FileInputStream inputStream = new FileInputStream(file);
				wb = new HSSFWorkbook(inputStream);
				wb.getSheet("Alerts");
				euSheet = wb.getSheet("Engine Utilization");
				wrSheet = wb.getSheet("Work Report");
				acreageSheet = wb.getSheet("Acreage Report");

				// The Harvest Report sheet is looked up or created only for CombineMachine
				// instances; otherwise it stays null.
				if(machine instanceof CombineMachine) {
					harvestReportSheet = wb.getSheet("Harvest Report");
				}
			} else {// when fresh file to create
				wb = new HSSFWorkbook();
				wb.createSheet("Alerts");
				euSheet = wb.createSheet("Engine Utilization");
				wrSheet = wb.createSheet("Work Report");
				acreageSheet = wb.createSheet("Acreage Report");

				if(machine instanceof CombineMachine) {
					harvestReportSheet = wb.createSheet("Harvest Report");
				}
			}

			// One cutoff from DateUtils.getNDaysOldUnixTime(90) serves both the reads and the
			// later deletes, so rows are deleted with the same time bound used when writing them.
			long unixTime = DateUtils.getNDaysOldUnixTime(90);

			//save engine utilization data if present--------------
			boolean isEUXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<EngineUtiReport>> engineUtiDateWiseMap = EngineUtilizationReportDao.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (engineUtiDateWiseMap != null && engineUtiDateWiseMap.size() > 0) {
					isEUXlsCreated = writeEngineUtilCombined(wb, euSheet, engineUtiDateWiseMap, append);
				}
				Logger.info(TAG, "in exportMachine. isEUXlsCreated: " + isEUXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save data of work----------------
			boolean isWRXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<WorkRecord>> workDateWiseMap = CombineWorkReportDao.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (workDateWiseMap != null && workDateWiseMap.size() > 0) {
					isWRXlsCreated = writeWorkReportCombined(wb, wrSheet, workDateWiseMap, append);
				}
				Logger.info(TAG, "in exportMachine. isWRXlsCreated: " + isWRXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save data of acreage----------------
			boolean isARXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<AcreageRecord>> acreageMap = CombineAcreageDao.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (acreageMap != null && acreageMap.size() > 0) {
					isARXlsCreated = writeAcreageCombined(wb, acreageSheet, acreageMap, append);
				}
				Logger.info(TAG, "in exportMachine. isARXlsCreated: " + isARXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Harvest Report only for combine machines
			boolean isHRXlsCreated = false;
			// Harvest data is read and written only for CombineMachine instances; for other
			// machines this flag stays false.
			if (machine instanceof CombineMachine) {
				try {
					final LinkedHashMap<String, ArrayList<HarvestReport>> harvestDateWiseMap = CombineHarvestStore.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);
					if (harvestDateWiseMap != null && harvestDateWiseMap.size() > 0) {
						isHRXlsCreated = writeHarvestCombined(wb, harvestReportSheet, harvestDateWiseMap, append);
					}

					Logger.info(TAG, "in exportMachine. isHRXlsCreated: " + isHRXlsCreated);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (isEUXlsCreated || isWRXlsCreated || isARXlsCreated || isHRXlsCreated) {
				// to delete only when we are sure that data packed into xls properly: the machine's
				// rows of each filled sheet, once the workbook is on disk
				if (renameXlsFile(wb, outFilePath, append, machineName, file)) {
					if (isEUXlsCreated) {
						int deletedRowCount = EngineUtilizationReportDao.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.info(TAG, deletedRowCount + " rows deleted from EU table");
					}
					if (isWRXlsCreated) {
						int deletedRowCount = CombineWorkReportDao.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.info(TAG, deletedRowCount + " rows deleted from WorkReport table");
					}
					if (isARXlsCreated) {
						int deletedRowCount = CombineAcreageDao.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.info(TAG, deletedRowCount + " rows deleted from Acreage Report table");
					}
					if (isHRXlsCreated) {
						int deletedRowCount = CombineHarvestStore.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.info(TAG, deletedRowCount + " rows deleted from Harvest Report table");
					}
				}
			} else {
				// Nothing is saved and no rows are deleted when no report type wrote data.
				Logger.info(TAG, file + " not generated as may be no old data present");
			}
			resetStyles();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "in exportMachine. Exception : " + e.getMessage());
		}
	}

	/**
	 * Purges rows older than 90 days through CombineSettingsDb. A failure is logged and the
	 * exports still go ahead.
	 */
	public final void deleteOldMachineLocation() {
		try {
			int deletedRowCount = CombineSettingsDb.getInstance(context).deleteOlderThanDays(90);
			Logger.info(TAG, deletedRowCount + " rows deleted from MachineLocation table");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * gets tractor machines from DB and moves the old data of machines marked old out of the DB
	 */
	public final void moveOldTractorData() {
		Logger.info(TAG, "in moveNDaysOlderTractorDataToXls");
		try {
			TractorRepository tractorRepo = TractorRepository.getInstance(context);
			ArrayList<Machine> machinesList = tractorRepo.getAll();
			if (machinesList != null) {
				deleteOldTractorLocation();

				for (Machine thisMachine : machinesList) {
					if(thisMachine.getExport() == 1) {
						exportTractor(thisMachine);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "in catch Exception");
			e.printStackTrace();
		} catch (Error er) {
			Logger.error(TAG, "in catch Error");
			deleteCurrentFile();
		} catch (Throwable t) {
			Logger.error(TAG, "in catch Throwable");
			deleteCurrentFile();
		}
	}

	/**
	 * Writes the old report data of a tractor into a workbook and deletes the written rows from DB
	 *
	 * @param machine: Machine whose old data needs to export
	 */
	public final void exportTractor(Machine machine) {
		Logger.info(TAG, "in exportTractor");
		try {
			oldestDataDate = null;
			String machineName = machine.getName();

			String existingName = findMachineFileName(machineName);
			String outFilePath = buildOutFilePath(existingName, machineName);

			File file = new File(outFilePath);
			// Same new-file tracking as in exportMachine: only a file that did not exist yet is
			// ever deleted after an Error.
			currentFile = file.exists() ? null : file;

			HSSFWorkbook wb;
			HSSFSheet euSheet;
			HSSFSheet wrSheet;
			HSSFSheet acreageSheet;

			boolean append = false;
			if (file.exists()) {
				Logger.info(TAG, "in exportMachine. XLS file already exists, needed append");
				append = true;
				// For an existing file, the date in its name is kept so renameXlsFile builds the
				// target from it.
				oldestDataDate = extractDateFromFileName(existingName, machineName);
			}

			if (append) {
				FileInputStream inputStream = new FileInputStream(file);
				wb = new HSSFWorkbook(inputStream);
				wb.getSheet("Alerts");
				euSheet = wb.getSheet("Engine Utilization");
				wrSheet = wb.getSheet("Work Report");
				acreageSheet = wb.getSheet("Acreage Report");
			} else {// when fresh file to create
				wb = new HSSFWorkbook();
				wb.createSheet("Alerts");
				euSheet = wb.createSheet("Engine Utilization");
				wrSheet = wb.createSheet("Work Report");
				acreageSheet = wb.createSheet("Acreage Report");
			}

			// One cutoff serves both the reads and the deletes, as in exportMachine.
			long unixTime = DateUtils.getNDaysOldUnixTime(90);

			// save data of Engine Utilization--------------
			boolean isEUXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<EngineUtiReport>> engineUtiDateWiseMap = TractorDataRepository.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (engineUtiDateWiseMap != null && engineUtiDateWiseMap.size() > 0) {
					isEUXlsCreated = writeEngineUtilSheet(wb, euSheet, engineUtiDateWiseMap, append);
				}
				Logger.debug(TAG, "in moveDataOlderThanNDaysToXls. isEUXlsCreated: " + isEUXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save data of work----------------
			boolean isWRXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<WorkRecord>> workDateWiseMap = TractorWorkStore.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (workDateWiseMap != null && workDateWiseMap.size() > 0) {
					isWRXlsCreated = writeWorkReportSheet(wb, wrSheet, workDateWiseMap, append);
				}
				Logger.debug(TAG, "in moveDataOlderThanNDaysToXls. isWRXlsCreated: " + isWRXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// save data of acreage----------------
			boolean isARXlsCreated = false;
			try {
				final LinkedHashMap<String, ArrayList<AcreageRecord>> acreageMap = AcreageDao.getInstance(context).getGroupedBeforeUnixTime(machine, unixTime);

				if (acreageMap != null && acreageMap.size() > 0) {
					isARXlsCreated = writeAcreageSheet(wb, acreageSheet, acreageMap, append);
				}
				Logger.debug(TAG, "in moveDataOlderThanNDaysToXls. isARXlsCreated: " + isARXlsCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Tractors have no Harvest Report, so three flags decide whether the workbook is saved
			// and which tables lose their old rows.
			if (isEUXlsCreated || isWRXlsCreated || isARXlsCreated) {
				// to delete only when we are sure that data packed into xls properly
				if (renameXlsFile(wb, outFilePath, append, machineName, file)) {
					if (isEUXlsCreated) {
						int deletedRowCount = TractorDataRepository.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.debug(TAG, deletedRowCount + " rows deleted from EU table");
					}
					if (isWRXlsCreated) {
						int deletedRowCount = TractorWorkStore.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.debug(TAG, deletedRowCount + " rows deleted from WorkReportTractor table");
					}
					if (isARXlsCreated) {
						int deletedRowCount = AcreageDao.getInstance(context).deleteDataOlderThanUnixDays(machine, unixTime);
						Logger.debug(TAG, deletedRowCount + " rows deleted from Acreage Report table");
					}
				}
			}
			resetStyles();
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(TAG, "in exportMachine. Exception : " + ex.getMessage());
		}
	}

	/**
	 * Purges location rows older than 90 days through CombineLocationDao before the tractors are
	 * exported. A failure is logged and the run continues.
	 */
	public final void deleteOldTractorLocation() {
		try {
			int deletedRowCount = CombineLocationDao.getInstance(context).deleteOlderThanDays(90);
			Logger.info(TAG, deletedRowCount + " rows deleted from MachineLocation table");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the export folder path under the app's external cache directory. It ends with a slash
	 * because callers append file names and the Exported subfolder directly. Returns null, after
	 * logging the exception, when the directory is unavailable or context is not set.
	 */
	public static String getExportDirPath() {
		try {
			File	externalFilesDir	= context.getExternalCacheDir();
			Objects.requireNonNull(externalFilesDir);
			String	localCacheDirPath	= externalFilesDir + "/" + "JDLink_Mobile/";
			Logger.info(TAG	, "in getDeleteExportDirPath. outFilePath: "		+ localCacheDirPath);
			return localCacheDirPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
