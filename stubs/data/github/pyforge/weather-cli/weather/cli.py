import sys

from weather.forecast import forecast


def main(argv=None):
    argv = argv if argv is not None else sys.argv[1:]
    city = argv[0] if argv else "London"
    for day, temp in forecast(city):
        print(f"{day}: {temp:.1f} C")


if __name__ == "__main__":
    main()
