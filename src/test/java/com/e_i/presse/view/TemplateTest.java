/*
 * Runs under Robolectric against a Backend that is started once for the class and reset after each
 * test. The single test waits for the template list and for one article's detail to reach a final
 * result. It then renders that article through the application's TemplateHelper. Finally it checks
 * that the title, lead, first keyword link and body text appear and that no placeholder is left.
 */
package com.e_i.presse.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.repository.ResourceBase;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The article page is the stand-in's templates filled by TemplateHelper, as the article screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.reset();
    }

    @Test
    public void theArticlePageIsTheTemplatesFilledWithTheArticle() {
        BaseApplication app = BaseApplication.getApplication();
        // The predicate accepts only a non-null resource whose isFinal() is true, so earlier
        // non-final results are passed over before getData is read.
        TemplateList templates = Backend.await(app.getTemplateRepository().getLiveData(), r -> r != null && r.isFinal()).getData();
        ResourceBase<?> detail = Backend.await(app.getContentRepository().getContent("/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a"),
                r -> r != null && r.isFinal());
        Article article = (Article) detail.getData();
        // The rendered HTML is accepted as soon as it is non-null.
        String html = Backend.await(app.getTemplateHelper().getArticleHtml(templates, article, 1f, 400, false, null, false), h -> h != null);
        assertTrue(html.contains("<h1>Le pont Saint-Laurent rouvre à la circulation</h1>"));
        assertTrue(html.contains("La municipalité annonce une inauguration samedi sur les quais."));
        // The first keyword is expected as a templatelink URL carrying index 0.
        assertTrue(html.contains("templatelink://keywords/0"));
        assertTrue(html.contains("Après huit mois de travaux"));
        // Any leftover "${" would mean a template placeholder was not filled.
        assertFalse(html.contains("${"));
    }
}
