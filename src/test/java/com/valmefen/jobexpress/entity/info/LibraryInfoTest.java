/*
 * Checks how the info singletons turn stored library rows into trees. store writes rows through
 * BaseDataOperation and reloads them into MApplication. After that, DistrictInfo, CertInfo,
 * ItSkillsInfo and LanguageRankInfo expose roots as mUiData and every entry as mAllData, and
 * ResumeLanguageInfo maps language and certificate ids to names. The last test shows that
 * getInstance reflects each reload.
 */
package com.valmefen.jobexpress.entity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valmefen.jobexpress.AppTestBase;
import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.data.db.operation.BaseDataOperation;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.TreeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LibraryInfoTest extends AppTestBase {

	private static List<String> titles(List<TreeEntity> entities) {
		List<String> list = new ArrayList<String>();
		for (TreeEntity e : entities) {
			list.add(e.getTitle());
		}
		return list;
	}

	/** Stores libraries as the sync does, and loads them as the start does. */
	private static void store(String... namesAndRows) {
		List<BaseDataLibraryEntity> list = new ArrayList<BaseDataLibraryEntity>();
		// Arguments come in pairs: a library name, then the JSON rows that get wrapped into its
		// data array.
		for (int i = 0; i < namesAndRows.length; i += 2) {
			list.add(new BaseDataLibraryEntity(namesAndRows[i], "md5", 0, "{\"data\":[" + namesAndRows[i + 1] + "]}"));
		}
		BaseDataOperation.getInstace().savaLibrary(list);
		MApplication.getInstace().initLibraryData();
	}

	private static ResumeLanguageInfo language(String json) throws Exception {
		return new ResumeLanguageInfo(new JSONObject("{\"id\":1,\"uid\":2,\"resumeid\":3,\"listening\":1,\"reading\":2,"
				+ json + "}"));
	}

	@Test
	public void treesAndResumeLanguagesComeFromTheSyncedLibraries() throws Exception {
		storeDomain();
		// Launching with a stored domain runs the start-up sync, which fills the libraries from
		// the server's data folder.
		nextScreen(launch());
		assertEquals(Arrays.asList("广东省", "北京市"), titles(DistrictInfo.getInstance().mUiData));
		assertEquals(Arrays.asList("Computer", "Accounting"), titles(CertInfo.getInstance(1).mUiData));
		// Positions 2 and 3 of the full skill list are checked, past its first two entries.
		assertEquals(Arrays.asList("Java", "Python"), titles(ItSkillsInfo.getInstance().mAllData).subList(2, 4));
		ResumeLanguageInfo entry = language("\"resume_type\":0,\"language\":1,\"rating_certificate\":12,\"score\":\"580\"");
		assertEquals("英语", entry.language);
		assertEquals("大学英语六级", entry.rank);
		assertEquals("580", entry.score);
		assertEquals("JLPT N1", language("\"resume_type\":1,\"language\":2,\"rating_certificate\":21,\"score\":null").rank);
	}

	@Test
	public void rootsChildrenAndAllEntriesPerLanguage() throws Exception {
		String zh = "{\"id\":1,\"name\":\"A\",\"pid\":0},{\"id\":2,\"name\":\"B\",\"pid\":-1},{\"id\":3,\"name\":\"A1\",\"pid\":1}";
		store("DataDistrict", zh, "DataDistrict_en", "{\"id\":1,\"name\":\"E\",\"pid\":0}", "DataCert", zh,
				"DataCert_en", "{\"id\":1,\"name\":\"E\",\"pid\":0}");
		DistrictInfo district = DistrictInfo.getInstance(0);
		// Rows with pid 0 and pid -1 both count as roots, while A1 with pid 1 is only a child.
		assertEquals(Arrays.asList("A", "B"), titles(district.mUiData));
		// mAllData begins with two catch-all entries ahead of the roots and then the children, and
		// in this data the first of them has id 2.
		assertEquals(Arrays.asList("全部", "全部", "A", "B", "A1"), titles(district.mAllData));
		assertEquals(2, district.mAllData.get(0).getId());
		TreeEntity child = district.mAllData.get(4);
		// A1 is linked to parent id 1 one level down and has no children.
		assertTrue(child.isHasParent() && !child.isHasChild() && child.getLevel() == 1 && child.getParent() == 1);
		// Language 1 reads the _en library, whose catch-all entry has an English title.
		assertEquals(Arrays.asList("All", "E"), titles(DistrictInfo.getInstance(1).mAllData));
		// Languages 1 and 2 share one CertInfo instance, which holds the English rows.
		assertSame(CertInfo.getInstance(1), CertInfo.getInstance(2));
		assertEquals(Arrays.asList("A", "B"), titles(CertInfo.getInstance(0).mUiData));
		assertEquals(Arrays.asList("E"), titles(CertInfo.getInstance(2).mUiData));
	}

	@Test
	public void getDataCleanAndReloadedRows() throws Exception {
		store("DataLanguagerank", "{\"id\":1,\"name\":\"英语\",\"pid\":0},{\"id\":2,\"name\":\"日语\",\"pid\":-1},"
				+ "{\"id\":11,\"name\":\"四级\",\"pid\":1},{\"id\":12,\"name\":\"六级\",\"pid\":1}");
		LanguageRankInfo info = LanguageRankInfo.getInstance();
		// getData keeps rows whose pid equals the argument: 1 gives both ranks, 0 gives the pid 0
		// root but not the pid -1 one, and an unknown id gives an empty list.
		assertEquals(Arrays.asList("四级", "六级"), titles(info.getData(1)));
		assertEquals(Arrays.asList("英语"), titles(info.getData(0)));
		assertTrue(info.getData(99).isEmpty());

		// The tree is dirtied on purpose: an extra row in mUiData, a checked child and an expanded
		// root.
		info.mUiData.add(info.mAllData.get(2));
		info.mAllData.get(2).setChecked(true);
		info.mAllData.get(0).setExpanded(true);
		// clean puts mUiData back to the two roots and clears the checked and expanded flags set
		// above.
		LanguageRankInfo.clean();
		assertEquals(Arrays.asList("英语", "日语"), titles(info.mUiData));
		assertFalse(info.mAllData.get(2).isChecked() || info.mAllData.get(0).isExpanded());

		// A missing rating_certificate gives an empty rank, while ids absent from the libraries
		// give null language and rank.
		assertEquals("", language("\"resume_type\":0,\"language\":1,\"score\":null").rank);
		ResumeLanguageInfo unknown = language("\"resume_type\":0,\"language\":7,\"rating_certificate\":99,\"score\":\"1\"");
		assertNull(unknown.language);
		assertNull(unknown.rank);

		// Storing the library again replaces its rows, and getInstance then shows only the new
		// one.
		store("DataLanguagerank", "{\"id\":1,\"name\":\"英语（新）\",\"pid\":0}");
		assertEquals(Arrays.asList("英语（新）"), titles(LanguageRankInfo.getInstance().mUiData));
	}
}
