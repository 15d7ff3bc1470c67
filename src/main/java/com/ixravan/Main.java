/*
 * Command-line entry point that reads six positional arguments: database URL, user, password,
 * export directory, documents directory and root path. It creates the export directory, builds a
 * Guice injector from MigrationModule and takes a RepositoryExporter from it. It initialises the
 * exporter with the documents path, casts each of the four services to its implementation class,
 * connects each to the same database, and then runs exportRepository from the root path into the
 * export directory.
 */
package com.ixravan;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ixravan.migration.impl.DocumentService;
import com.ixravan.migration.impl.FolderService;
import com.ixravan.migration.impl.RoleService;
import com.ixravan.migration.impl.UserService;
import com.ixravan.util.impexp.RepositoryExporter;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the main method.
 */
public class Main {

    private static Logger logger = LoggerFactory.getLogger(Main.class);

    /**
     * Main method. Configure parameters and launch application.
     *
     * @param args
     */
    public static void main(String[] args) {

        try {

            logger.info("Migration tool from Knowledge Tree to IxraVan system");

            // Any other argument count prints usage and returns before touching the file system or
            // the database.
            if (args.length != 6) {
                System.out.println("\nUsage mode: dms2okm-knowledge-tree <db_url> <system_path> <documents_path> <root_path>");
                System.out.println("\t- db_url: JDBC connection URL (only mysql supported)");
                System.out.println("\t- db_user: JDBC connection user");
                System.out.println("\t- db_password: JDBC connection password");
                System.out.println("\t- system_path: where the exportation content will be stored");
                System.out.println("\t- documents_path: path to repository documents. Used to recover content documents");
                System.out.println("\t- root_path: path to the parent folder");
                System.out.println("\nExample: dms2okm-knowledge-tree jdbc:mysql://localhost:3306/database user password " +
                        "/home/user/export /home/repoPath ''");

                logger.error("Wrong parameters");
                return;
            }

            String dbUrl = args[0];
            String dbUser = args[1];
            String dbPassword = args[2];
            String systemPath = args[3];
            String documentsPath = args[4];
            String rootPath = args[5];

            File systemPathFile = new File(systemPath);
            // mkdirs also creates missing parent directories; its boolean result is ignored, so an
            // already existing directory is not an error.
            systemPathFile.mkdirs();

            Injector injector = Guice.createInjector(new MigrationModule());
            RepositoryExporter exporter = injector.getInstance(RepositoryExporter.class);
            // init runs before the services are connected, and exportRepository runs only after
            // all four connect calls have returned.
            exporter.init(documentsPath);
            ((DocumentService) exporter.getDocumentSrv()).connect(dbUrl,dbUser, dbPassword);
            ((FolderService) exporter.getFolderSrv()).connect(dbUrl,dbUser, dbPassword);
            ((UserService) exporter.getUserSrv()).connect(dbUrl,dbUser, dbPassword);
            ((RoleService) exporter.getRoleSrv()).connect(dbUrl,dbUser, dbPassword);
            logger.info("Exporter configured");

            exporter.exportRepository(rootPath, systemPath, systemPathFile, false, false);

            logger.info("Finished");
        } catch (IOException e) {
            // I/O, SQL and date-parse failures are only logged, so main returns normally even
            // after an error.
            logger.error("Error", e);
        } catch (SQLException e) {
            logger.error("Error", e);
        } catch (ParseException e) {
            logger.error("Error", e);
        }
    }
}
