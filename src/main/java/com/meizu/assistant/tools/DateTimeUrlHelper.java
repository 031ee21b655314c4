/*
 * Recognizes dates and times written in numeric, Chinese and English forms, and provides Linkify
 * filters that accept valid matches and turn each into text carrying the resolved moment in epoch
 * milliseconds. ALL_PATTERNS joins the individual patterns for scanning. MATCH_FILTER then
 * re-matches each region in full against the patterns in a fixed order, validating and parsing it,
 * and URL_TRANSFORM_FILTER hands the text to appendTimestamp, which follows the same order.
 * Relative forms such as 明天, 周一上午 or a bare clock time are resolved against the current clock
 * through the deprecated Date setters. Several normalizers convert Chinese numerals, sharing
 * digitValue and isChineseDigit.
 */
package com.meizu.assistant.tools;

import android.text.util.Linkify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, and every method works on the string it receives plus the current
 * time, so results for relative expressions change with the clock.
 */
public class DateTimeUrlHelper {

    public static final Pattern CHINESE_DIGIT_PATTERN = Pattern.compile("[零|一|壹|二|三|四|五|六|七|八|九]");

    /**
     * Lowercase three-letter month prefixes in calendar order; monthIndex returns the position
     * plus one, so "jan" gives 1 and "dec" gives 12.
     */
    public static final String[] MONTH_NAMES = {
        "jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"
    };

    /**
     * The four period words after which parsePmTime moves a clock time past noon; parsePmTime
     * strips them with substring(2), which relies on each being exactly two characters.
     */
    public static final Pattern PERIOD_PATTERN = Pattern.compile("((中午)|(下午)|(傍晚)|(晚上))");

    /**
     * A period word followed directly by an hour, an ASCII or full-width colon and two-digit
     * minutes, as in 下午3:30; parsePmTime resolves it.
     */
    public static final Pattern TIME_WITH_PERIOD_PATTERN = Pattern.compile(
                "(((" + PERIOD_PATTERN + "))([0-2][0-9]|[0-9])([\\:|：])([0-5][0-9]))");

    /**
     * Matches dates.  i.e. 2017/01/01, 2017-1-1
     */
    public static final Pattern DATE_PATTERN = Pattern.compile(
        "((([1-9][0-9][0-9][0-9])[\\/-]([0-9][0-9]|[0-9])[\\/-]?([0-9][0-9]|[0-9])))");

    /**
     * Matches Chinese dates.  i.e. 2017年1月1日, 二零一七年十月一日
     */
    public static final Pattern CHINESE_DATE_PATTERN = Pattern.compile(
            "(((([1-9][0-9][0-9][0-9])|([一|壹|二|三|四|五|六|七|八|九][零|一|壹|二|三|四|五|六|七|八|九]{3}))"
            + "([年])(([0-9][0-9]|[0-9])|(十[一|壹|二]?)|([一|壹|二|三|四|五|六|七|八|九]))"
            + "([月])(([0-9][0-9]|[0-9])|([一|壹|二|三|四|五|六|七|八|九]?十[一|壹|二|三|四|五|六|七|八|九]?)"
            + "|([一|壹|二|三|四|五|六|七|八|九]))([日]?)))");

    /**
     * Matches English dates.  i.e. Jul 10, 2017
     */
    public static final Pattern ENGLISH_DATE_PATTERN = Pattern.compile(
        "(([j|J][a][n][u][a][r][y]|[J][A][N][U][A][R][Y]|[J|j][a][n]" +
        "|[f|F][e][b][r][u][a][r][y]|[F][E][B][R][U][A][R][Y]|[F|f][e][b]" +
        "|[m|M][a][r][c][h]|[M][A][R][C][H]|[M|m][a][r]" +
        "|[a|A][p][r][i][l]|[A][P][R][I][L]|[A|a][p][r]" +
        "|[m|M][a][y]|[M][A][Y]|[M|m][a][y]" +
        "|[j|J][u][n][e]|[J][U][N][E]|[J|j][u][n]" +
        "|[j|J][u][l][y]|[J][U][L][Y]|[J|j][u][l]" +
        "|[a|A][u][g][u][s][t]|[A][U][G][U][S][T]|[A|a][u][g]" +
        "|[s|S][e][p][t][e][m][b][e][r]|[S][E][P][T][E][M][B][E][R]|[S|s][e][p]|[S|s][e][p][t]" +
        "|[o|O][c][t][o][b][e][r]|[O][C][T][O][B][E][R]|[O|o][c][t]" +
        "|[n|N][o][v][e][m][b][e][r]|[N][O][V][E][M][B][E][R]|[N|n][o][v]" +
        "|[d|D][e][c][e][m][b][e][r]|[D][E][C][E][M][B][E][R]|[D|d][e][c])" +
        "\\s+([0-9][0-9]|[0-9])([\\,|，])(\\s?)" +
        "([1-9][0-9][0-9][0-9]))");

    /**
     * A month name and a one- or two-digit day without a year, as in Jul 10, accepting the same
     * month spellings as ENGLISH_DATE_PATTERN; the date is later placed in the current year.
     */
    public static final Pattern ENGLISH_MONTH_DAY_PATTERN = Pattern.compile(
        "(([j|J][a][n][u][a][r][y]|[J][A][N][U][A][R][Y]|[J|j][a][n]" +
        "|[f|F][e][b][r][u][a][r][y]|[F][E][B][R][U][A][R][Y]|[F|f][e][b]" +
        "|[m|M][a][r][c][h]|[M][A][R][C][H]|[M|m][a][r]" +
        "|[a|A][p][r][i][l]|[A][P][R][I][L]|[A|a][p][r]" +
        "|[m|M][a][y]|[M][A][Y]|[M|m][a][y]" +
        "|[j|J][u][n][e]|[J][U][N][E]|[J|j][u][n]" +
        "|[j|J][u][l][y]|[J][U][L][Y]|[J|j][u][l]" +
        "|[a|A][u][g][u][s][t]|[A][U][G][U][S][T]|[A|a][u][g]" +
        "|[s|S][e][p][t][e][m][b][e][r]|[S][E][P][T][E][M][B][E][R]|[S|s][e][p]|[S|s][e][p][t]" +
        "|[o|O][c][t][o][b][e][r]|[O][C][T][O][B][E][R]|[O|o][c][t]" +
        "|[n|N][o][v][e][m][b][e][r]|[N][O][V][E][M][B][E][R]|[N|n][o][v]" +
        "|[d|D][e][c][e][m][b][e][r]|[D][E][C][E][M][B][E][R]|[D|d][e][c])" +
        "\\s+([0-9][0-9]|[0-9]))");

    /**
     * Arabic month and day marked by 月 and 日, as in 1月5日; appendCurrentYear turns it into a slash
     * date in the current year.
     */
    public static final Pattern CHINESE_MONTH_DAY_PATTERN = Pattern.compile(
        "((([0-9][0-9]|[0-9])([月])([0-9][0-9]|[0-9])([日])))");

    /**
     * Months in Chinese numerals, either one numeral or 十 plus a numeral, and days as one numeral
     * or as 十, 二十 or 三十 forms, always closed by 日, as in 十二月二十五日; normalizeChineseMonthDay
     * converts it to month/day.
     */
    public static final Pattern CHINESE_MONTH_DAY_TEN_PATTERN = Pattern.compile(
        "((([十][一|壹|二|三|四|五|六|七|八|九])|([一|壹|二|三|四|五|六|七|八|九|十]))([月])"
        + "(([二|三][十])|([二|三][十][一|壹|二|三|四|五|六|七|八|九])|([十][一|壹|二|三|四|五|六|七|八|九])"
        + "|([一|壹|二|三|四|五|六|七|八|九|十]))([日]))");

    /**
     * Matches date and time.  i.e. 2017/01/01 08:30
     */
    public static final Pattern DATE_TIME_PATTERN = Pattern.compile(
        "((([1-9][0-9][0-9][0-9])[\\/-]([0-9][0-9]|[0-9])[\\/-]([0-9][0-9]|[0-9])\\u0020+([0-2][0-9]|[0-9])([\\:|：])([0-5][0-9])))");

    /**
     * Matches time ranges.  i.e. 20:30-21:30
     */
    public static final Pattern TIME_RANGE_PATTERN = Pattern.compile(
        "((([0-2][0-9]|[0-9])([\\:|：])([0-5][0-9])\\-([0-2][0-9]|[0-9])([\\:|：])([0-5][0-9])))");

    /**
     * Matches relative days.  i.e. 明天
     */
    public static final Pattern TODAY_PATTERN = Pattern.compile(
        "(([大][后]|[大][後]|[今]|[明]|[后]|[後])[天])");

    /**
     * Matches relative days with a period of the day.  i.e. 明天上午
     */
    public static final Pattern DAY_PERIOD_PATTERN = Pattern.compile(
        "(([大][后]|[大][後]|[今]|[明]|[后]|[後])[天]([上|中|下][午]|[晚][上]|[早][上]))");

    /**
     * Matches weekdays with a period of the day.  i.e. 周一上午
     */
    public static final Pattern WEEKDAY_PERIOD_PATTERN = Pattern.compile(
        "(([周]|[星][期])([一|壹|二|三|四|五|六|七|日|天])([上|中|下][午]|[晚][上]|[早][上]))");

    /**
     * Matches times.  i.e. 22:30,22：30
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("((([0-2][0-9]|[0-9])|(二十[一|壹|二|三|四|五|六|七|八|九]?)|(十[一|壹|二|三|四|五|六|七|八|九]?)|([零|一|壹|二|三|四|五|六|七|八|九]))([\\:|：|点|點])(([0-5][0-9])|([一|壹|二|三|四|五]?十[一|壹|二|三|四|五|六|七|八|九]?)|([零|一|壹|二|三|四|五|六|七|八|九])))分?");


    /**
     * 下 followed by 周 or 星期 and a weekday character, as in 下周三; parseNextWeekday reads only the
     * last character.
     */
    public static final Pattern NEXT_WEEKDAY_PATTERN = Pattern.compile(
        "(([下])([周]|[星][期])([一|壹|二|三|四|五|六|七|日|天]))");

    /**
     * Spoken clock times led by a period word (凌晨, 中午, 傍晚, 上午 or 早上, 下午, 晚上), each branch allowing
     * only hours that fit its period. The hour is followed by 点 or 點 and an optional 半 or N刻; for
     * 中午 the 点 is optional and no 半 or 刻 follows. parseChineseTime turns a match into a time
     * today.
     */
    public static final Pattern CHINESE_TIME_PATTERN = Pattern.compile(
            "((([凌][晨])([0-4]|[零|一|壹|二|三|四])([点|點])(半|([0-3]|[一|壹|二|三])刻)?)"
            + "|(([中][午])(([1][1]|[1][2]|[1]|[2])|(([十][一])|([十][壹])|([十][二])|([一|壹|二])))([点|點])?)"
            + "|(([傍][晚])([五|六|七]|[5|6|7])([点|點])(半|([0-3]|[一|壹|二|三])刻)?)"
            + "|(([上][午]|[早][上])(([0-9]|[1][0]|[1][1]|[1][2])|([零|一|壹|二|三|四|五|六|七|八|九|十])|([十][一]|[十][壹]|[十][二]))([点|點])(半|([0-3]|[一|壹|二|三])刻)?)"
            + "|(([下][午])(([1-6]|[1][2])|([零|一|壹|二|三|四|五|六])|([十][二]))([点|點])(半|([0-3]|[一|壹|二|三])刻)?)"
            + "|(([晚][上])(([6-9]|[1][0]|[1][1])|([六|七|八|九|十])|([十][一]|[十][壹]))([点|點])(半|([0-3]|[一|壹|二|三])刻)?))");

    /**
     * Java tries alternatives left to right at each start position and keeps the first that fits,
     * so longer forms come before their prefixes: DATE_TIME before DATE, TIME_RANGE before TIME,
     * DAY_PERIOD before TODAY, and the English date with a year before the one without. Each part
     * is inserted through Pattern.toString, which returns its source regex.
     */
    public static final Pattern ALL_PATTERNS = Pattern.compile(
            "(" + DATE_TIME_PATTERN + "|" + DATE_PATTERN + "|" + TIME_RANGE_PATTERN + "|" + TIME_WITH_PERIOD_PATTERN
            + "|" + TIME_PATTERN + "|" + DAY_PERIOD_PATTERN + "|" + TODAY_PATTERN + "|" + WEEKDAY_PERIOD_PATTERN
            + "|" + CHINESE_DATE_PATTERN + "|" + CHINESE_MONTH_DAY_PATTERN + "|" + CHINESE_MONTH_DAY_TEN_PATTERN
            + "|" + ENGLISH_DATE_PATTERN + "|" + ENGLISH_MONTH_DAY_PATTERN + "|" + NEXT_WEEKDAY_PATTERN
            + "|" + CHINESE_TIME_PATTERN + ")");

    /**
     * Checks a year-month-day string split at its first and last '/', or at '-' when no '/' is
     * present. It prints a note and returns false when a separator is missing, a part is not an
     * integer, the year text is shorter than four characters, or the month or day is out of range.
     */
    static public boolean isValidDate(String aDate)
    {
        int year = 0;
        int month = 0;
        int day = 0;
        int firstIndex = 0;
        int lastIndex = 0;
        if (aDate.contains("/")){
            firstIndex = aDate.indexOf("/");
            lastIndex = aDate.lastIndexOf("/");
        } else {
            firstIndex = aDate.indexOf("-");
            lastIndex = aDate.lastIndexOf("-");
        }

        // One separator, or none (both indexes are then -1), leaves no separate month part, so the
        // string is rejected; 2017/1231, which DATE_PATTERN admits, fails here.
        if (firstIndex == lastIndex){
            System.out.println("Input String must has / or -");
            return false;
        }

        String strYear  = aDate.substring(0, firstIndex);
        String strMonth = aDate.substring(firstIndex + 1, lastIndex);
        String strDay  = aDate.substring(lastIndex + 1);
        System.out.println(strYear + "/" + strMonth + "/" + strDay);
        if (isNumeric(strYear) && isNumeric(strMonth) && isNumeric(strDay)) {
            // The length of the text is checked, not the value, so "0099" passes this test while
            // "99" does not.
            if (strYear.length() < 4) {
                System.out.println("Input year num < 4");
                return false;
            } else {
                year = Integer.parseInt(strYear);
                month = Integer.parseInt(strMonth);
                day = Integer.parseInt(strDay);
            }
        } else {
            System.out.println("Input String error");
            return false;
        }

        if (month > 12 || month < 1) {
            System.out.println("the month must 1 to 12");
            return false;
        }

        // Days per month: 30 for April, June, September and November, 31 otherwise, and February
        // follows the Gregorian leap rule. 2000-2-29 is accepted because 2000 is divisible by 400,
        // while 1900-2-29 and 2017-2-29 fall back to 28 days and are rejected.
        int iDay = 31;
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            iDay = 30;
        }
        if (month == 2) {
            if ((year % 4) > 0 || (year % 100 == 0 && (year % 400) > 0)) {
                iDay = 28;
            } else {
                iDay = 29;
            }
        }

        if (day < 1 || day > iDay) {
            System.out.println("the day is error");
            return false;
        }

        return true;
    }

    /**
     * Validates an hour:minute or hour:minute:second string. Hours must be 0 to 23 and minutes and
     * seconds 0 to 59. A period word does not shift the hour here, so 下午3:30 is checked as 3:30.
     */
    static public boolean isValidTime(String aTime)
    {
        String sMin = null;
        String sSeconds = null;
        String sHour = null;
        // Normalization runs only for 点 forms, so 八点三十分 becomes 8:30: while a colon time such as
        // 22：30 needs only the colon replacement below.
        if (aTime.contains("点") || aTime.contains("點")){
            aTime = normalizeTimeText(aTime);
        }
        // Removes every character in the CJK range U+4E00 to U+9FA5 that is still present, which
        // drops period words such as 下午 or 晚上.
        aTime = aTime.replaceAll("[\\u4e00-\\u9fa5]","");
        aTime = aTime.replace("：", ":");
        int cIndex = aTime.indexOf(":");
        if (cIndex == -1) {
            System.out.println("Input String must has : ");
            return false;
        }

        // String.split drops trailing empty strings, so the colon that normalizeTimeText leaves in
        // place of 分 adds no slice: "8:30:" gives ["8", "30"].
        String[] slices = aTime.split(":");
        if (slices.length == 0) return false;
        sHour = slices[0];
        sMin = slices[1];
        if (slices.length == 3) sSeconds = slices[2];

        System.out.println(sHour + ":" + sMin);

        if (isNumeric(sHour) && isNumeric(sMin)) {
            if (sSeconds != null) {
                if (!isNumeric(sSeconds))  return false;
                if (Integer.parseInt(sSeconds) > 59 || Integer.parseInt(sSeconds) < 0) {
                    return false;
                }
            }
        } else {
            System.out.println("Input String error");
            return false;
        }

        int hour = Integer.parseInt(sHour);
        int min = Integer.parseInt(sMin);
        if (min > 59 || min < 0) {
            System.out.println("the min must 0 to 59");
            return false;
        }

        if (hour < 0 || hour > 23) {
            System.out.println("the hour is error");
            return false;
        }

        return true;
    }

    /**
     * True when Integer.parseInt accepts the whole string, so empty text, spaces or a value beyond
     * the int range count as not numeric.
     */
    private static boolean isNumeric(String str) {
        try{
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the link target from the matched text alone, ignoring the url argument Linkify passes
     * in, by delegating to appendTimestamp.
     */
    public static final Linkify.TransformFilter URL_TRANSFORM_FILTER = new Linkify.TransformFilter() {
        @Override
        public final String transformUrl(final Matcher match, String url) {
            return DateTimeUrlHelper.appendTimestamp(match.group());
        }
    };

    /**
     * Accepts a region only if it fully matches one of the patterns, tested in a fixed order,
     * passes isValidDate or isValidTime where a branch uses them, and parses. The first matching
     * pattern decides the branch. A caught exception leads to rejection, and isAcceptable is the
     * last gate on the parsed date.
     */
    public static final Linkify.MatchFilter MATCH_FILTER = new Linkify.MatchFilter() {
        @Override
        @SuppressWarnings("deprecation")
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            String matchingRegion = s.subSequence(start, end).toString();
            Date curTime = new Date();
            // The region is split at its first space. The part before must be a valid date and the
            // part after a valid time, so 2017/02/30 08:30 is dropped before any parsing.
            if(matchesPattern(DATE_TIME_PATTERN, matchingRegion)){
                try {
                    if(!isValidDate(matchingRegion.substring(0, matchingRegion.indexOf(" "))) ||
                            !isValidTime(matchingRegion.substring(matchingRegion.indexOf(" ") + 1))) return false;
                    SimpleDateFormat format = null;
                    // The format follows the separator found in the text. SimpleDateFormat also
                    // reads single-digit fields, so 2017-1-1 8:30 parses with yyyy-MM-dd HH:mm.
                    if (matchingRegion.contains("/")){
                        format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    } else {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    }
                    // Full-width colons become ASCII ones because the format expects ':'.
                    Date matchDate = format.parse(matchingRegion.replace("：", ":"));
                    if(isAcceptable(matchDate))return true;
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(DATE_PATTERN, matchingRegion)){
                try {
                    if(!isValidDate(matchingRegion)) return false;
                    SimpleDateFormat format = null;
                    if(matchingRegion.indexOf("/") != -1){
                        format = new SimpleDateFormat("yyyy/MM/dd");
                    } else if (matchingRegion.indexOf("-") != -1){
                        format = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    if(format == null) return false;
                    Date matchDate = format.parse(matchingRegion);
                    if(isAcceptable(matchDate))return true;
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(TIME_RANGE_PATTERN, matchingRegion)){
                try {
                    // A range is kept only when its start is earlier than its end on today's date,
                    // so 21:30-20:30 is rejected. parseTimeRange returns null when either bound
                    // fails isValidTime.
                    Date matchDateArr[] = parseTimeRange(matchingRegion);
                    if(matchDateArr == null) return false;
                    if (matchDateArr[0].getTime() < matchDateArr[1].getTime()){
                        if (isAcceptable(matchDateArr[0])) return true;
                    }
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(TODAY_PATTERN, matchingRegion)){
                try {
                    // parseRelativeDay returns a two-element window, and only its start is passed
                    // to isAcceptable.
                    Date matchDateArr[] = parseRelativeDay(matchingRegion);
                    if (isAcceptable(matchDateArr[0])) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(DAY_PERIOD_PATTERN, matchingRegion)){
                try {
                    Date matchDateArr[] = parseDayPeriod(matchingRegion);
                    if (isAcceptable(matchDateArr[0])) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }                
            }else if(matchesPattern(CHINESE_DATE_PATTERN, matchingRegion)){
                try {
                    // convertChineseDate turns 二零一七年十月一日 into 2017/10/1 before the usual date
                    // check and yyyy/MM/dd parse.
                    matchingRegion = convertChineseDate(matchingRegion);
                    if(!isValidDate(matchingRegion)) return false;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date matchDate = format.parse(matchingRegion);
                    if(isAcceptable(matchDate))return true;
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(CHINESE_MONTH_DAY_PATTERN, matchingRegion)){
                try {
                    // The current year is prepended, so 2月29日 is accepted only in a leap year.
                    matchingRegion = appendCurrentYear(matchingRegion);
                    if(!isValidDate(matchingRegion)) return false;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date matchDate = format.parse(matchingRegion);
                    if(isAcceptable(matchDate))return true;
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(CHINESE_MONTH_DAY_TEN_PATTERN, matchingRegion)){
                try {
                    // Two steps: 十二月二十五日 becomes 12/25, and then the current year is prepended.
                    matchingRegion = normalizeChineseMonthDay(matchingRegion);
                    matchingRegion = appendCurrentYear(matchingRegion);
                    if(!isValidDate(matchingRegion)) return false;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date matchDate = format.parse(matchingRegion);
                    if(isAcceptable(matchDate))return true;
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(TIME_WITH_PERIOD_PATTERN, matchingRegion)){
                // isValidTime strips the period word and checks the raw hour, so 下午23:00 passes,
                // and parsePmTime leaves 23 unchanged.
                if(!isValidTime(matchingRegion)) return false;
                if(isAcceptable(parsePmTime(matchingRegion)))return true;
            }else if(matchesPattern(TIME_PATTERN, matchingRegion)){
                // TIME_PATTERN covers Arabic and Chinese forms such as 22:30 or 八点三十分; isValidTime
                // and parseTime both normalize them through normalizeTimeText.
                if(!isValidTime(matchingRegion)) return false;
                if(isAcceptable(parseTime(matchingRegion)))return true;
            }else if(matchesPattern(WEEKDAY_PERIOD_PATTERN, matchingRegion)){
                try {
                    Date matchDateArr[] = parseWeekdayPeriod(matchingRegion);
                    if(matchDateArr == null) return false;
                    if (matchDateArr[0].getTime() < matchDateArr[1].getTime()){
                        if (isAcceptable(matchDateArr[0])) return true;
                    }
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(NEXT_WEEKDAY_PATTERN, matchingRegion)){
                try {
                    // parseNextWeekday returns a day in the coming week, keeping the current time
                    // of day.
                    Date matchDate = parseNextWeekday(matchingRegion);
                    if(matchDate == null) return false;
                    if (isAcceptable(matchDate)) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(ENGLISH_DATE_PATTERN, matchingRegion)){
                try {
                    // parseEnglishDate returns null when the assembled date fails isValidDate, for
                    // example Feb 30, 2017.
                    Date matchDate = parseEnglishDate(matchingRegion);
                    if(matchDate == null) return false;
                    if (isAcceptable(matchDate)) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(ENGLISH_MONTH_DAY_PATTERN, matchingRegion)){
                try {
                    // A month name and day without a year are placed in the current year:
                    // parseChineseMonthDay splits the text at the space and maps the name through
                    // monthIndex.
                    Date matchDate = parseChineseMonthDay(matchingRegion);
                    if (matchDate == null) return false;
                    if (isAcceptable(matchDate)) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else if(matchesPattern(CHINESE_TIME_PATTERN, matchingRegion)){
                try {
                    // parseChineseTime returns today's date with the spoken hour moved onto the
                    // 24-hour clock; for example, 下午三点半 gives 15:30.
                    Date matchDate = parseChineseTime(matchingRegion);
                    if (matchDate == null) return false;
                    if (isAcceptable(matchDate)) return true;
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }
            // Reached when no pattern matched, when a branch's date was not acceptable, or when a
            // branch's parse threw and was caught.
            return false;
        }
    };

    /**
     * Returns the matched text followed by '=', one epoch-millisecond value or a start-end pair
     * joined by '-', and a '+' tag that is fixed per branch. The tag is +2 where a clock time is
     * given, +1 for the day-level forms including 今天 and 下周三, and +3 for time ranges and day or
     * weekday periods. The branch order is the same as in MATCH_FILTER. When a caught parse fails,
     * the text comes back unchanged with no '=' part.
     */
    public static String appendTimestamp(final String url) {
        Date curTime = new Date();
        if(matchesPattern(DATE_TIME_PATTERN, url)){
            try {
                SimpleDateFormat format = null;
                if (url.contains("/")){
                    format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                } else {
                    format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                }
                // For example, 2017/01/01 08:30 becomes the same text followed by '=', its
                // millisecond value in the default time zone, and +2.
                return url + "="+format.parse(url.replace("：", ":")).getTime()+"+2";
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(DATE_PATTERN, url)){
            try {
                SimpleDateFormat format = null;
                if(url.indexOf("/") != -1){
                    format = new SimpleDateFormat("yyyy/MM/dd");
                } else if (url.indexOf("-") != -1){
                    format = new SimpleDateFormat("yyyy-MM-dd");
                } else {
                    format = new SimpleDateFormat("yyyyMMdd");
                }
                return url + "="+format.parse(url).getTime()+"+1";
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(TIME_RANGE_PATTERN, url)){
            try {
                Date[] matchDateArr = parseTimeRange(url);
                if(matchDateArr == null) return url;
                // For 20:30-21:30, the text is followed by '=', today's 20:30 and 21:30 in
                // milliseconds joined by '-', and then +3. The order of the two bounds is not
                // checked here.
                return url + "=" + matchDateArr[0].getTime() + "-" + matchDateArr[1].getTime() + "+3";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(TODAY_PATTERN, url)){
            try {
                Date matchDateArr[] = parseRelativeDay(url);
                // A relative day is given the 08:00 to 09:00 window of the target day.
                return url + "=" + matchDateArr[0].getTime() + "-" + matchDateArr[1].getTime() + "+1";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
       } else if(matchesPattern(DAY_PERIOD_PATTERN, url)){
           try {
               Date[] matchDateArr = parseDayPeriod(url);
               return url + "=" + matchDateArr[0].getTime() + "-" + matchDateArr[1].getTime() + "+3";
           } catch (Exception e){
               System.out.println(e.getMessage());
           }
       } else if(matchesPattern(CHINESE_DATE_PATTERN, url)){
           try {
               SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
               // The converted text, such as 2017/10/1, is parsed without passing through
               // isValidDate.
               return url + "="+format.parse(convertChineseDate(url)).getTime()+"+1";
           } catch (ParseException e) {
               System.out.println(e.getMessage());
           }
       } else if(matchesPattern(CHINESE_MONTH_DAY_PATTERN, url)){
           try {
               SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
               return url + "="+format.parse(appendCurrentYear(url)).getTime()+"+1";
           } catch (ParseException e) {
               System.out.println(e.getMessage());
           }
       } else if(matchesPattern(CHINESE_MONTH_DAY_TEN_PATTERN, url)){
           try {
        	   // 十二月二十五日 becomes 12/25 before the year is prepended.
        	   String monthDay = normalizeChineseMonthDay(url);
               SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
               return url + "="+format.parse(appendCurrentYear(monthDay)).getTime()+"+1";
           } catch (ParseException e) {
               System.out.println(e.getMessage());
           }
       } else if(matchesPattern(TIME_WITH_PERIOD_PATTERN, url)){
           AssistantLog.debug("DateTimeUrlHelper", "PATTERN_PM_TIME " + url);
           // parsePmTime moves the hour past noon, so 晚上8:15 gives 20:15 today.
           return url + "=" + parsePmTime(url).getTime() + "+2";
       } else if(matchesPattern(TIME_PATTERN, url)){
            return url + "=" + parseTime(url).getTime() + "+2";
        } else if(matchesPattern(WEEKDAY_PERIOD_PATTERN, url)){
            try {
                Date matchDateArr[] = parseWeekdayPeriod(url);
                // The start and end of the one-hour window on the next matching weekday, which is
                // today if today is that weekday.
                return url + "=" + matchDateArr[0].getTime() + "-" + matchDateArr[1].getTime() + "+3";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(NEXT_WEEKDAY_PATTERN, url)){
            try {
                return url + "=" + parseNextWeekday(url).getTime() + "+1";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(ENGLISH_DATE_PATTERN, url)){
            try {
                Date matchDate = parseEnglishDate(url);
                if(matchDate == null) return url;
                return url + "=" + matchDate.getTime() + "+1";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(ENGLISH_MONTH_DAY_PATTERN, url)){
            try {
                Date matchDate = parseChineseMonthDay(url);
                if(matchDate == null) return url;
                return url + "=" + matchDate.getTime() + "+1";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } else if(matchesPattern(CHINESE_TIME_PATTERN, url)){
            try {
                return url + "=" + parseChineseTime(url).getTime() + "+2";
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        }
        // Also reached when a caught exception ended a branch, so text that cannot be parsed keeps
        // its plain form.
        return url;
    }

    /**
     * Matches the whole string, unlike find: the region must consist of the expression alone, so
     * 明天上午 is not taken for 明天.
     */
    private static boolean matchesPattern(Pattern p, String text){
        return p.matcher(text).matches();
    }

    /**
     * Rewrites a Chinese date as year/month/day digits. Arabic digits are copied, each numeral
     * becomes its digit, and every other character except the last becomes '/'. 十 is read from its
     * neighbors: between two numerals it is dropped (二十一 gives 21); after a numeral with none
     * following, it is 0 (二十 gives 20); standing alone it is 10; and before a numeral it is 1 (十五
     * gives 15). So 二零一七年十月一日 gives 2017/10/1.
     */
    private static String convertChineseDate(String str) {
        StringBuffer digitStrBuf = new StringBuffer();
        for (int i=0; i< str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                digitStrBuf.append(ch);
            } else if (isChineseDigit(ch)) {
                if (ch == '十' ) {
                    // charAt(i-1) assumes 十 never starts the string; CHINESE_DATE_PATTERN ensures
                    // this because a year always comes first and excludes 十.
                    if (isChineseDigit(str.charAt(i-1))) {
                        if (i < str.length() - 1 && isChineseDigit(str.charAt(i+1))) {
                            continue;
                        } else {
                            ch = '零';
                        }
                    } else if (i == str.length() - 1 || (i < str.length() - 1 && !isChineseDigit(str.charAt(i+1)))) {
                        digitStrBuf.append("10");
                        continue;
                    } else {
                        ch = '一';
                    }
                }
                int digitValue = digitValue(ch);
                digitStrBuf.append(digitValue);
            } else {
                // Skipping the final character keeps a trailing 日 from leaving a slash; without 日,
                // the last character is a digit and is copied.
                if (i != str.length() - 1) {
                    digitStrBuf.append("/");
                }
            }
        }

        return digitStrBuf.toString();
    }

    /**
     * Converts a month and day written in Chinese numerals into month/day digits. Each numeral is
     * mapped to its value and any other character to -1. The first such character is taken as 月
     * and the last as 日, and the day is built from the characters between them. For 十二月二十五日 the
     * values are 10,2,-1,2,10,5,-1, with 月 at 2 and 日 at 6, so the month is 10+2 and the day
     * 2*10+5, giving 12/25.
     */
    private static String normalizeChineseMonthDay(String str) {
    	int strLen = str.length();
    	int[] digitValues = new int[strLen];
    	StringBuffer digitStrBuf = new StringBuffer();
    	int indexOf = -1;
    	int indexOfEnd = -1;
    	for(int i = 0; i < strLen; i ++) {
    		char ch = str.charAt(i);
    		if (isChineseDigit(ch)) {
    			int digitValue = digitValue(ch);
    			digitValues[i] = digitValue;
    		} else {
    			digitValues[i] = -1;// is not digit
    			if (indexOf == -1) {// first occurrence of chinese month
    				indexOf = i;
    			} else {
    				indexOfEnd = i;
    			}
    		}
    	}
    	
    	// A one-character month is its value; a two-character month is 十 plus a numeral, so the
    	// two values are summed.
    	if (indexOf == 1) {// '月' in the position 1
    		digitStrBuf.append(digitValues[0] + "/");
    	} else if (indexOf == 2) {// '月' in the position 2
    		digitStrBuf.append(digitValues[0] + digitValues[1] +"/");
    	}
    	int matchStrLen = indexOfEnd - indexOf;
    	// A single day character is its value, including 十 for 10. With two characters, a leading
    	// 十 is added to the second (十五 is 15) and otherwise the two are multiplied (二十 is 20).
    	// With three, the first two are multiplied and the third is added (三十一 is 31).
    	if (matchStrLen == 2) {// one character for the day
    		digitStrBuf.append(digitValues[indexOf + 1]);
    	} else if (matchStrLen == 3) {// two characters for the day
    		if (digitValues[indexOf + 1] ==10) {
    			digitStrBuf.append(digitValues[indexOf + 1] + digitValues[indexOf + 2]);
    		} else {
    			digitStrBuf.append(digitValues[indexOf + 1] * digitValues[indexOf + 2]);
    		}
    	} else if (matchStrLen == 4) {// three characters for the day
    		digitStrBuf.append(digitValues[indexOf + 1] * digitValues[indexOf + 2] + digitValues[indexOf + 3]);
    	}
    	return digitStrBuf.toString();
    }
    
    /**
     * Prefixes the current year and a slash, then copies digits and turns each non-digit except
     * the last into '/'. So 1月5日 becomes the current year followed by /1/5. Date.getYear counts
     * from 1900, hence the addition.
     */
    private static String appendCurrentYear(String str) {
        Date currDate = new Date();
        StringBuffer digitStrBuf = new StringBuffer((currDate.getYear() + 1900) + "/");
        for (int i=0; i< str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                digitStrBuf.append(ch);
            } else {
                if (i != str.length() - 1) {
                    digitStrBuf.append("/");
                }
            }
        }

        return digitStrBuf.toString();
    }

    /**
     * Splits the text at the first '-' and returns two Dates on today's date with each bound's
     * hour and minute set; seconds and milliseconds stay those of the current moment. Returns null
     * when either side fails isValidTime, for example 24:00-25:00, which TIME_RANGE_PATTERN still
     * admits.
     */
    private static Date[] parseTimeRange(String aTimeRange) {
        aTimeRange = aTimeRange.replace("：", ":");
        String timeStartStr = aTimeRange.substring(0, aTimeRange.indexOf("-"));
        String timeEndStr = aTimeRange.substring(aTimeRange.indexOf("-") + 1);
        if(!isValidTime(timeStartStr) || !isValidTime(timeEndStr)) return null;
        Date timeStart = new Date(); 
        timeStart.setHours(Integer.parseInt(timeStartStr.subSequence(0, timeStartStr.indexOf(":")).toString()));
        timeStart.setMinutes(Integer.parseInt(timeStartStr.subSequence(timeStartStr.indexOf(":") + 1, timeStartStr.length()).toString()));

        Date timeEnd = new Date(); 
        timeEnd.setHours(Integer.parseInt(timeEndStr.subSequence(0, timeEndStr.indexOf(":")).toString()));
        timeEnd.setMinutes(Integer.parseInt(timeEndStr.subSequence(timeEndStr.indexOf(":") + 1, timeEndStr.length()).toString()));
        
        Date[] dateArr  = new Date[]{timeStart, timeEnd};
        return dateArr;
    }

    /**
     * Drops the two-character period word and moves hours below 12 (below 11 after 中午) into the
     * afternoon. For example, "下午3:30" gives 15:30, while "晚上12:00" stays at 12.
     */
    private static Date parsePmTime(String aTimeStr){
        // The result keeps today's date, and its milliseconds are those of the current moment.
        Date time = new Date();
        // normalizeTimeText also converts a full-width colon, so 下午3：30 splits the same way as
        // 下午3:30.
        String timeStr = normalizeTimeText(aTimeStr);
        String[] slices = timeStr.substring(2).split(":");
        if(slices.length < 2) return time;
        int hours = Integer.parseInt(slices[0]);
        int minutes = Integer.parseInt(slices[1]);
        // After 中午 the threshold is 11, so 中午11:30 stays at 11:30 while 中午1:00 becomes 13:00.
        if (hours < (timeStr.startsWith("中") ? 11 : 12)) hours += 12;
        time.setHours(hours);
        time.setMinutes(minutes);
        if (slices.length == 3) {
            time.setSeconds(Integer.parseInt(slices[3]));
        } else {
            time.setSeconds(0);
        }
        
        return time;
    }

    /**
     * Sets today's hour and minute from the normalized text and resets the seconds to zero; 八点三十分
     * normalizes to 8:30: and gives 08:30 today. With fewer than two parts, the current moment is
     * returned unchanged.
     */
    private static Date parseTime(String aTimeStr) {
        Date time = new Date();
        String timeStr = normalizeTimeText(aTimeStr);
        String[] slices = timeStr.split(":");
        if(slices.length < 2) return time;
        time.setHours(Integer.parseInt(slices[0]));
        time.setMinutes(Integer.parseInt(slices[1]));
        if (slices.length == 3) {
            time.setSeconds(Integer.parseInt(slices[3]));
        } else {
            time.setSeconds(0);
        }
        return time;
    }

    /**
     * Turns Chinese clock text into colon-separated Arabic digits. Full-width colons, 点, 點 and 分
     * become ':', 秒 is dropped, numerals become digits and other characters are copied. 十 is read
     * from its neighbors: between numerals it is skipped (二十三 gives 23); after a numeral at the
     * end of a field it becomes 0 (三十 gives 30); alone between colons or string ends it is 10;
     * otherwise it becomes 1 (十五 gives 15). So 二十三点十五 gives 23:15.
     */
    private static String normalizeTimeText(String dateTime) {
        dateTime = dateTime.replace("：", ":");
        if (dateTime.contains("点")){
            dateTime = dateTime.replace("点", ":");
        }
        if(dateTime.contains("點")){
            dateTime = dateTime.replace("點", ":");
        }
        if(dateTime.contains("分")){
            dateTime = dateTime.replace("分", ":");
        }
        if(dateTime.contains("秒")){
            dateTime = dateTime.replace("秒", "");
        }
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<dateTime.length(); i++) {
            char ch = dateTime.charAt(i);
            // The separators must already be colons at this point, because the test for a lone 十
            // compares its neighbors with ':'.
            if (ch == '十') {
                if(i > 0 && isChineseDigit(dateTime.charAt(i - 1))) {
                    if (i < dateTime.length() - 1 && isChineseDigit(dateTime.charAt(i + 1))) {
                        continue;
                    } else {
                        ch = '0';
                    }
                } else if ((i == 0 || ":".charAt(0) == dateTime.charAt(i - 1))
                        && (i == dateTime.length() - 1 || ":".charAt(0) == dateTime.charAt(i + 1))) {
                    ch = '十';
                } else {
                    ch = '1';
                }
            }
            if (isChineseDigit(ch)) {
                int digitValue = digitValue(ch);
                sb.append(digitValue);
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Maps 今天, 明天, 后天 or 後天, and 大后天 or 大後天 to 0, 1, 2 and 3 days ahead, and returns the 08:00 to
     * 09:00 window of that day with the current seconds kept. setDate past the month's last day
     * rolls over, so 明天 on a month's last day lands on the first of the next month.
     */
    private static Date[] parseRelativeDay(String todayOrTomorrow) {
        Date timeStart = new Date(); 
        Date timeEnd = new Date();
        boolean hasDa = false;
        // TODAY_PATTERN admits only two or three characters. Three characters can only be a 大
        // form, which the length alone decides; with two, the first character selects the offset.
        int N = todayOrTomorrow.length();
        String matchingRegin = null;
        if (N == 3) {
            hasDa = true;
            matchingRegin = todayOrTomorrow.substring(1, 2);
        }else if (N == 2) {
            matchingRegin = todayOrTomorrow.substring(0, 1);
        } 
        timeStart.setHours(8);
        timeStart.setMinutes(0);
        timeEnd.setHours(9);
        timeEnd.setMinutes(0);
        if(hasDa) {
            timeStart.setDate(timeStart.getDate() + 3);
            timeEnd.setDate(timeEnd.getDate() + 3);
        } else if (matchesPattern(Pattern.compile("今"), matchingRegin)) {
            // today: no day offset
        } else if (matchesPattern(Pattern.compile("明"), matchingRegin)) {
            timeStart.setDate(timeStart.getDate() + 1);
            timeEnd.setDate(timeEnd.getDate() + 1);
        } else if (matchesPattern(Pattern.compile("后"), matchingRegin)
                || matchesPattern(Pattern.compile("後"), matchingRegin)) {
            timeStart.setDate(timeStart.getDate() + 2);
            timeEnd.setDate(timeEnd.getDate() + 2);
        }
        return new Date[]{timeStart, timeEnd};
    } 
    
    /**
     * Works like parseRelativeDay, but the hour-long window depends on the period character: 上午
     * and 早上 start at 08:00, 中午 at 12:00, 下午 at 15:00 and 晚上 at 20:00, each ending an hour later.
     * Five characters mean a 大 form with the period at index 3; four put it at index 2. For
     * example, 明天晚上 gives tomorrow from 20:00 to 21:00.
     */
    private static Date[] parseDayPeriod(String todayOrTomorrowPeriod) {
        Date timeStart = new Date();
        Date timeEnd = new Date();
        boolean hasDa = false;
        int N = todayOrTomorrowPeriod.length();
        String matchingRegin = null;
        String matchingPeriodRegin = null;
        if (N == 5) {
            hasDa = true;
            matchingRegin = todayOrTomorrowPeriod.substring(1, 2);
            matchingPeriodRegin = todayOrTomorrowPeriod.substring(3, 4);
        } else if (N == 4) {
            hasDa = false;
            matchingRegin = todayOrTomorrowPeriod.substring(0, 1);
            matchingPeriodRegin = todayOrTomorrowPeriod.substring(2, 3);
        }
        if (matchesPattern(Pattern.compile("上"), matchingPeriodRegin) 
                || matchesPattern(Pattern.compile("早"), matchingPeriodRegin)) {
            timeStart.setHours(8);
            timeStart.setMinutes(0);
            timeEnd.setHours(9);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("中"), matchingPeriodRegin)) {
            timeStart.setHours(12);
            timeStart.setMinutes(0);
            timeEnd.setHours(13);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("下"), matchingPeriodRegin)) {
            timeStart.setHours(15);
            timeStart.setMinutes(0);
            timeEnd.setHours(16);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("晚"), matchingPeriodRegin)) {
            timeStart.setHours(20);
            timeStart.setMinutes(0);
            timeEnd.setHours(21);
            timeEnd.setMinutes(0);
        }
        AssistantLog.debug("DateTimeUrlHelper", "N:" + N + ",matchingRegin:" + todayOrTomorrowPeriod + ",hasDa:"+ hasDa);
        if (hasDa) {
            timeStart.setDate(timeStart.getDate() + 3);
            timeEnd.setDate(timeEnd.getDate() + 3);
        } else if (matchesPattern(Pattern.compile("今"), matchingRegin)) {
            // today: no day offset
        } else if (matchesPattern(Pattern.compile("明"), matchingRegin)) {
            timeStart.setDate(timeStart.getDate() + 1);
            timeEnd.setDate(timeEnd.getDate() + 1);
        } else if (matchesPattern(Pattern.compile("后"), matchingRegin)
                || matchesPattern(Pattern.compile("後"), matchingRegin)) {
            timeStart.setDate(timeStart.getDate() + 2);
            timeEnd.setDate(timeEnd.getDate() + 2);
        }
        return new Date[]{timeStart, timeEnd};
    }
    
    /**
     * Finds the next day, counting today, whose Calendar weekday is the one named, and sets the
     * same hour-long windows as parseDayPeriod. 星期三下午 has five characters with the weekday at
     * index 2; 周一上午 has four with it at index 1. The shift is the target minus today when the
     * target is later in the week, and otherwise seven minus today plus the target: on a Friday
     * (6), 周一 (2) moves 3 days ahead.
     */
    private static Date[] parseWeekdayPeriod(String weekdayPeriod) {
        Date timeStart = new Date();
        Date timeEnd = new Date();
        int N = weekdayPeriod.length();
        String matchingRegin = null;
        String matchingPeriodRegin = null;
        if (N == 5) {
            matchingRegin = weekdayPeriod.substring(2, 3);
            matchingPeriodRegin = weekdayPeriod.substring(3, 4);
        } else if (N == 4) {
            matchingRegin = weekdayPeriod.substring(1, 2);
            matchingPeriodRegin = weekdayPeriod.substring(2, 3);
        }
        if (matchesPattern(Pattern.compile("上"), matchingPeriodRegin) 
                || matchesPattern(Pattern.compile("早"), matchingPeriodRegin)) {
            timeStart.setHours(8);
            timeStart.setMinutes(0);
            timeEnd.setHours(9);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("中"), matchingPeriodRegin)) {
            timeStart.setHours(12);
            timeStart.setMinutes(0);
            timeEnd.setHours(13);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("下"), matchingPeriodRegin)) {
            timeStart.setHours(15);
            timeStart.setMinutes(0);
            timeEnd.setHours(16);
            timeEnd.setMinutes(0);
        } else if (matchesPattern(Pattern.compile("晚"), matchingPeriodRegin)) {
            timeStart.setHours(20);
            timeStart.setMinutes(0);
            timeEnd.setHours(21);
            timeEnd.setMinutes(0);
        }
        // datePoint is the same object as timeStart, and it is read here, before any day shift.
        Date datePoint = timeStart;
        int dayOfWeekToday = dayOfWeek(datePoint);
        Date[] dateRange = new Date[2];
        // matchingRegin stays null only for an input whose length is neither 4 nor 5; the returned
        // array then holds two nulls.
        if(matchingRegin != null) {// a weekday was found
            int dayOfWeekTarget = weekdayIndex(matchingRegin.charAt(0));
            if (dayOfWeekToday == dayOfWeekTarget) {
            } else if (dayOfWeekToday < dayOfWeekTarget) {
                timeStart.setDate(timeStart.getDate() + dayOfWeekTarget - dayOfWeekToday);
                timeEnd.setDate(timeEnd.getDate() + dayOfWeekTarget - dayOfWeekToday);
            } else {
                timeStart.setDate(timeStart.getDate() + 7 - dayOfWeekToday + dayOfWeekTarget);
                timeEnd.setDate(timeEnd.getDate() + 7 - dayOfWeekToday + dayOfWeekTarget);
            }
            dateRange[0] = timeStart;
            dateRange[1] = timeEnd;
        }
        return dateRange;
    } 

    /**
     * Reads the weekday from the last character and returns a Date at the current time of day. A
     * weekday later in this week goes to that day of the following week (Monday to Wednesday:
     * 4-2+7 = 9 days). An earlier weekday goes to the coming one (Friday to Monday: 7-6+2 = 3
     * days), and the same weekday goes 7 days ahead.
     */
    private static Date parseNextWeekday(String nextWeekday) {
        Date timeStart = new Date();
        int N = nextWeekday.length();
        String matchingRegin = nextWeekday.substring(N - 1);
        Date datePoint = timeStart;
        
        int dayOfWeekToday = dayOfWeek(datePoint);
        int dayOfWeekTarget = weekdayIndex(matchingRegin.charAt(0));
        if (dayOfWeekToday <  dayOfWeekTarget) {
            timeStart.setDate(timeStart.getDate() + (dayOfWeekTarget - dayOfWeekToday + 7));
        } else if (dayOfWeekToday > dayOfWeekTarget){
            timeStart.setDate(timeStart.getDate() + (7 - dayOfWeekToday) + dayOfWeekTarget);
        } else {
            timeStart.setDate(timeStart.getDate() + 7);
        }
        // datePoint and timeStart are one object, so the shifted date is what returns.
        return datePoint;
    }

    /**
        Jul 10, 2017
        Aug 10, 2017
        Dec 30，2017
        Dec 3，2017
    **/
    private static Date parseEnglishDate(String englishDate) throws ParseException {
    	String month = englishDate.substring(0, englishDate.indexOf(" "));
    	// Math.max picks whichever comma is present, since indexOf gives -1 for the absent one;
    	// for Dec 3，2017 the day is 3, and the year is 2017 after trim.
    	String day = englishDate.substring(englishDate.indexOf(" ") + 1, Math.max(englishDate.indexOf("，"), englishDate.indexOf(",")));
    	String year = englishDate.substring(Math.max(englishDate.indexOf("，"), englishDate.indexOf(","))+1).trim();
    	
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // The month becomes a number through monthIndex, so Jul 10, 2017 becomes 2017/7/10 for
        // isValidDate. An impossible day returns null instead of being rolled over by lenient
        // SimpleDateFormat parsing.
        String finalDateStr = year + "/"+monthIndex(month) + "/"+day;
        boolean validDate = isValidDate(finalDateStr);
        if (!validDate) return null;
        Date finalDate = format.parse(finalDateStr);
        return finalDate;
    }
    
    /**
     * Finds where the hour text ends: before 半 (minute 30), before the count in front of 刻 (15
     * minutes each), or otherwise before the final character. 下午, 晚上 and 傍晚 add 12 to hours below
     * 12, 中午 adds 12 below 11, and 凌晨, 上午 and 早上 keep the hour. In 上午十点一刻, 刻 is at 5 with its
     * count 一 at 4, and the hour text 十 spans 2 to 3, giving 10:15.
     */
    private static Date parseChineseTime(String timeStr) {
        Date time = null;
        String prefix = timeStr.substring(0, 2);
        int indexOf = -1;
        int minute = 0;
        if ((indexOf = timeStr.indexOf("半")) != -1){
            minute = 30;
            indexOf = indexOf -1;
        } else if ((indexOf = timeStr.indexOf("刻")) != -1) {
            minute = 15* chineseNumberValue(timeStr.substring(indexOf - 1, indexOf));
            indexOf = indexOf -2;
        } else {
            indexOf = timeStr.length() - 1;
        }
        int hour = chineseNumberValue(timeStr.substring(2, indexOf));
        time = new Date();
        if (prefix.contains("下") || prefix.contains("晚") || prefix.contains("傍")) {
            if(hour < 12) hour += 12;
        } else if (prefix.contains("中")) {
            if(hour < 11) hour += 12;
        } 
        time.setHours(hour);
        time.setMinutes(minute);
        time.setSeconds(0);
        
        return time;
    }

    /**
     * Reads hour text of one or two characters. Arabic text is parsed, a single numeral maps
     * through digitValue (十 gives 10), and a two-character numeral is read as 十 plus a digit, so
     * 十二 gives 12. Returns -1 for null.
     */
    private static int chineseNumberValue(String chineseNumStr) {
		if(chineseNumStr == null) return -1;
        if (chineseNumStr.length() == 1) {
            if (isNumeric(chineseNumStr)) {
                return Integer.parseInt(chineseNumStr);
            } else {
                return digitValue(chineseNumStr.charAt(0));
            }
        } else {
            if (isNumeric(chineseNumStr)) {
                return Integer.parseInt(chineseNumStr);
            } else {
                return digitValue(chineseNumStr.charAt(1)) + 10; 
            }
        }
    }
    
    /**
     * Turns a month name and day separated by a space, such as Jul 10, into midnight of that day
     * in the current year. The month goes through monthIndex, and the year/month/day string is
     * checked by isValidDate, so Feb 30 returns null.
     */
    private static Date parseChineseMonthDay(String chineseMonthDay) throws ParseException {
    	String month = chineseMonthDay.substring(0, chineseMonthDay.indexOf(" ")).trim();
    	String day = chineseMonthDay.substring(chineseMonthDay.indexOf(" ") + 1).trim();
        Date date = new Date();
        StringBuffer dateStrBuf = new StringBuffer((date.getYear() + 1900) + "/");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String finalDateStr = dateStrBuf.toString() + monthIndex(month) + "/"+day;
        boolean validDate = isValidDate(finalDateStr);
        if (!validDate) return null;
        Date finalDate = format.parse(finalDateStr);
        return finalDate;
    }

    /**
     * Matches the lowercased name by its three-letter prefix, so Jul, July and JULY all give 7 and
     * Sept gives 9; a name matching no prefix returns 1.
     */
    private static int monthIndex(String month) {
    	for (int i=0; i< MONTH_NAMES.length; i++){
    		if(month.toLowerCase().startsWith(MONTH_NAMES[i])) {
    			return i + 1;
    		}
    	}
		return 1;
	}

	/**
	 * Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, the same scale weekdayIndex
	 * uses, so the two values can be subtracted directly.
	 */
	public static int dayOfWeek(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day < 0) {
            return 0;
        } else {
            return day;
        }
    }

    /**
     * Maps one numeral to its value and 十 to 10. Any other character gives 0, the same as 零, so
     * convertChineseDate and normalizeTimeText test isChineseDigit before converting.
     */
    public static int digitValue(char chineseDigit) {
        switch (chineseDigit) { 
        case '零' :
            return 0;
        case '一': case '壹':
            return 1;
        case '二':
            return 2;
        case '三':
            return 3;
        case '四':
            return 4;
        case '五':
            return 5;
        case '六':
            return 6;
        case '七':
            return 7;
        case '八':
            return 8;
        case '九':
            return 9;
        case '十':
            return 10;
        default:
            return 0;
        }
    }

    /**
     * Accepts the same characters digitValue knows, including 十 and 壹, so the normalizers can
     * single out 十 before converting.
     */
    public static boolean isChineseDigit(char chineseDigit) {
        switch (chineseDigit) { 
        case '零' :
            return true;
        case '一': case '壹':
            return true;
        case '二':
            return true;
        case '三':
            return true;
        case '四':
            return true;
        case '五':
            return true;
        case '六':
            return true;
        case '七':
            return true;
        case '八':
            return true;
        case '九':
            return true;
        case '十':
            return true;
        default:
            return false;
        }
    }

    /**
     * Converts a weekday character to Calendar's numbering: 日 and 天 are Sunday (1), and 一 or 壹
     * through 六 are Monday (2) to Saturday (7). Any other character gives 0.
     */
    private static int weekdayIndex(char weekdayIdx) {
        switch (weekdayIdx) { 
        case '天': case '日':
            return 1;
        case '一': case '壹':
            return 2;
        case '二':
            return 3;
        case '三':
            return 4;
        case '四':
            return 5;
        case '五':
            return 6;
        case '六':
            return 7;
        default:
            return 0;
        }
    }

    // Every parsed date is currently accepted.
    private static boolean isAcceptable(Date date){
        return true;
    }

}
